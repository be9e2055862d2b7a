/*
 * Checks the route through the history cards to the three endings, and the ending video screen. A
 * helper opens the game screen with ten fixed past lives. choose swipes through
 * GameFragTest.choose and records each card it leaves. assertEndingStarted reads the next activity
 * started on the application and checks the two raw video ids in its extras. The second test
 * builds EndingVideoActivity from that intent and drives its video view to completion. It then
 * checks the state reset and the button back to the game.
 */
package com.selrania.doron.nirvana.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.GameDataObj;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.frags.GameFragTest;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.DeathObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EndingVideoActivityTest {

    /**
     * Opens the game screen on an ordinary card after ten lives of 75 years each (750 in all),
     * with no death count or hidden state kept.
     */
    private static GameActivityNew gamePastSevenHundredFiftyYears() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        // The same preference is set by the other game-screen tests that check what the cards
        // show.
        PrefsManager.getInstance().saveBoolean("show_tutorial_key", true);
        GameDataObj data = App.getGameData();
        // Cleared first, so exactly ten bodies remain: each 75 years, with the boolean alternating
        // true and false.
        data.playerDeadBodiesArr.clear();
        for (int i = 0; i < 10; i++) {
            data.playerDeadBodiesArr.add(new DeathObj(75, "Body " + i, "", "", new ArrayList<>(), i % 2 == 0, "over_joy", "", null));
        }
        // Counts, hidden states and continued properties start empty, so each test adds only what
        // its route needs.
        data.playerDeathCount.clear();
        data.playerHiddenStates.clear();
        data.playerContiniuedProps.clear();
        App.setCurrCard(App.getGameCardByID(30));
        return game;
    }

    /**
     * Makes the choices (left when negative) and returns the ids of the cards chosen on.
     */
    private static String choose(GameActivityNew game, float... choices) throws Exception {
        StringBuilder route = new StringBuilder();
        for (float dx : choices) {
            // The id is recorded before the swipe, so the card reached by the last choice is not
            // in the string; n choices give n ids.
            route.append(App.getCurrCard().id).append(' ');
            GameFragTest.choose(game, dx);
        }
        return route.toString().trim();
    }

    private static void assertEndingStarted(int video, int loop) {
        // Read from the application's shadow; each read takes one intent off the queue, so it must
        // follow the choice that started the ending. A missing extra reads as 0.
        Intent ending = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EndingVideoActivity.class.getName(), ending.getComponent().getClassName());
        assertEquals(video, ending.getIntExtra(EndingVideoActivity.EndingVideoPath_key, 0));
        assertEquals(loop, ending.getIntExtra(EndingVideoActivity.EndingVideoPath_key_loop, 0));
    }

    @Test
    public void pastSevenHundredFiftyYearsTheHistoryAndTheChoicesLeadToEachEnding() throws Exception {
        GameActivityNew game = gamePastSevenHundredFiftyYears();
        GameDataObj data = App.getGameData();
        // These counts and hidden states decide which history cards the ten left swipes pass
        // through.
        data.playerDeathCount.put("overJoy", 3);
        data.playerHiddenStates.put("kill", 6);
        data.playerHiddenStates.put("superhero", 1);
        data.playerHiddenStates.put("failedstar", 1);
        data.playerHiddenStates.put("ninja", 1);

        assertEquals("30 597 598 601 672 610 613 615 625 628",
                choose(game, -300, -300, -300, -300, -300, -300, -300, -300, -300, -300));
        assertEndingStarted(R.raw.end_a, R.raw.end_a_loop);
        // The title is derived from the history: 750 years over 10 bodies averages 75. Card 672
        // uses the kill count of 6.
        assertEquals("Your lives lasted 75 years on average. 10 bodies lie behind you.", App.getGameCardByID(598).cardTitle);
        assertEquals("You took 6 lives. Quite a few.", App.getGameCardByID(672).cardTitle);

        // the carpet store's last card comes before the Creator
        data.playerHiddenStates.put("carpetstore", 1);
        // Starts from card 622 directly, with the carpet store state set.
        App.setCurrCard(App.getGameCardByID(622));
        assertEquals("622 624 625", choose(game, -300, -300, -300));

        // calling the lost soul on the last card of the history leads to the other two endings
        App.setCurrCard(App.getGameCardByID(615));
        // Swiping right and then left twice ends on 635 and starts end_b; three right swipes end
        // on 637 and start end_c.
        assertEquals("615 631 635", choose(game, 300, -300, -300));
        assertEndingStarted(R.raw.end_b, R.raw.end_b_loop);

        App.setCurrCard(App.getGameCardByID(615));
        assertEquals("615 631 637", choose(game, 300, 300, 300));
        assertEndingStarted(R.raw.end_c, R.raw.end_c_loop);
    }

    @Test
    public void anEndingCompletesItsAchievementStartsANewCycleAndRevealsTheEndAfterItsVideo() throws Exception {
        GameActivityNew game = gamePastSevenHundredFiftyYears();
        // Emptied so that finding key 30 afterwards shows this ending added it.
        App.getGameData().playerCompleteAchivments.clear();
        App.setCurrCard(App.getGameCardByID(637));
        choose(game, 300);
        Intent ending = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // Setup alone is expected to apply the ending: achievement 30 kept, bodies cleared, age
        // back to 1, nirvana reached.
        EndingVideoActivity end = Robolectric.buildActivity(EndingVideoActivity.class, ending).setup().get();
        assertTrue(App.getGameData().playerCompleteAchivments.containsKey(30));
        assertTrue(App.getGameData().playerDeadBodiesArr.isEmpty());
        assertEquals(1, App.getGameData().playerAge);
        assertTrue(App.getGameData().hasReachNirvana);

        // After one second the main video is set. The shadow view never plays, so completion is
        // fired by hand, and two more seconds bring in the loop video and the count text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowVideoView video = shadowOf((VideoView) end.findViewById(R.id.video_player));
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.end_c));
        video.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.end_c_loop));
        assertEquals("1 of 3 endings\nrevealed", ((TextView) end.findViewById(R.id.tv_life_lived)).getText().toString());

        // The button starts the game screen again and finishes this one.
        end.findViewById(R.id.iv_end_button_bg).performClick();
        assertEquals(GameActivityNew.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        assertTrue(end.isFinishing());
    }
}
