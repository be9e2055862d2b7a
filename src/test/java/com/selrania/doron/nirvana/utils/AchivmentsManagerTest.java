package com.selrania.doron.nirvana.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.GameDataObj;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.frags.GameFragTest;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchivmentsManagerTest {

    private static String text(GameActivityNew game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void anAgeGoalCompletesItsAchievementTheToastShowsItAndTheNextGoalsAreListed() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        PrefsManager.getInstance().saveBoolean("show_tutorial_key", true);
        GameDataObj data = App.getGameData();
        data.playerCompleteAchivments.clear();
        data.playerCurrAchivments.clear();
        data.hasSeenFirst = true;
        data.playerAge = 8;

        // the first move deals this life's goals: the card "2", the action "intro_yes", age 10
        App.setCurrCard(App.getGameCardByID(30));
        GameFragTest.choose(game, -300);
        App.setCurrCard(App.getGameCardByID(30));
        GameFragTest.choose(game, -300);

        assertEquals(10, data.playerAge);
        assertTrue(data.playerCompleteAchivments.containsKey(1));
        assertEquals(View.VISIBLE, game.findViewById(R.id.achivment_coplete_view).getVisibility());
        assertEquals("Reach age 10", text(game, R.id.tv_achivment_finished_small));

        game.findViewById(R.id.avatarFigureView).performClick();
        assertEquals("Hear the Creator out", text(game, R.id.tv_achivment_first));
        assertEquals("Answer the Creator with yes", text(game, R.id.tv_achivment_second));
        assertEquals("Reach age 19", text(game, R.id.tv_achivment_third));
    }
}
