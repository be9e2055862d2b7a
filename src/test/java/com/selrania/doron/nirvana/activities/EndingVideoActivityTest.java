package com.selrania.doron.nirvana.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.frags.GameFragTest;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.DeathObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EndingVideoActivityTest {

    /**
     * Opens the game screen on an ordinary card with ten past lives of 75 years each (750 in all)
     * and no death count, kill or hidden state.
     */
    private static GameActivityNew gamePastSevenHundredFiftyYears() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        PrefsManager.getInstance().saveBoolean("show_tutorial_key", true);
        PrefsManager.getInstance().saveInt("cardswipe_for_story", 0);
        App.getGameData().playerDeadBodiesArr.clear();
        for (int i = 0; i < 10; i++) {
            App.getGameData().playerDeadBodiesArr.add(new DeathObj(75, "Body " + i, "", "", new ArrayList<>(), i % 2 == 0, "below_health", "", null));
        }
        App.getGameData().playerDeathCount.clear();
        App.getGameData().playerHiddenStates.clear();
        App.getGameData().playerContiniuedProps.clear();
        App.setCurrCard(App.getGameCardByID(33));
        return game;
    }

    /**
     * Makes the choices (negative for left) and returns the ending started by the last one.
     */
    private static Intent chooseToTheEnd(GameActivityNew game, float... choices) throws Exception {
        for (float dx : choices) {
            System.out.println("card " + App.getCurrCard().id + " '" + App.getCurrCard().cardTitle + "' -> " + dx);
            GameFragTest.choose(game, dx);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void probe() throws Exception {
        GameActivityNew game = gamePastSevenHundredFiftyYears();
        Intent ending = chooseToTheEnd(game, -300, -300, -300, -300, -300, -300, -300, -300, -300, -300);
        System.out.println("ending " + ending + " curr " + App.getCurrCard());
        if (ending != null) {
            System.out.println(ending.getIntExtra(EndingVideoActivity.EndingVideoPath_key, 0) + " " + R.raw.end_a);
        }
    }
}
