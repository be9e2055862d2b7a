/*
 * Plays moves on the game screen and checks that achievements for a card, an action and an age are
 * completed. It also checks that the completion toast names the last one and that the goals list
 * then shows the next three. The game data is reset to no achievements at age 8, so the first move
 * deals fresh goals. Card 30 is used for moves that only add a year.
 */
package com.selrania.doron.nirvana.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.GameDataObj;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.frags.GameFragTest;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AchivmentsManagerTest {

    /**
     * Reads the current text of the view with the given id.
     */
    private static String text(GameActivityNew game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * Chooses left on the repeatable card 30 and waits until the player is the given age.
     */
    private static void chooseOnCard30(GameActivityNew game, int age) throws Exception {
        // The card must be set before the swipe, so that the swipe answers card 30.
        App.setCurrCard(App.getGameCardByID(30));
        // A negative offset swipes left.
        Waits.swipe(game.findViewById(R.id.fl_touch), -300);
        // Also waiting on canSwipe keeps the next move from starting while this one is still being
        // handled.
        Waits.until(() -> App.getGameData().playerAge == age && App.canSwipe);
    }

    @Test
    public void aCardAnActionAndAnAgeGoalCompleteTheirAchievementsTheToastShowsItAndTheNextGoalsAreListed() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        PrefsManager.getInstance().saveBoolean("show_tutorial_key", true);
        GameDataObj data = App.getGameData();
        // With both maps empty and the age at 8, one move on card 30 brings the player to 9 and
        // deals the goals named below.
        data.playerCompleteAchivments.clear();
        data.playerCurrAchivments.clear();
        data.hasSeenFirst = true;
        data.playerAge = 8;

        // the first move deals this life's goals: the card "2", the action "intro_yes", age 10
        chooseOnCard30(game, 9);
        App.setCurrCard(App.getGameCardByID(2));
        // A positive offset swipes right on card 2. This one move completes achievements 2 and 3
        // together.
        GameFragTest.choose(game, 300);
        assertTrue(data.playerCompleteAchivments.containsKey(2));
        assertTrue(data.playerCompleteAchivments.containsKey(3));
        // the toast shows one title per move: let this one slide out and skip the other
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Emptying the queue drops the second title from the same move, so the next toast shows
        // only the age goal.
        data.playerCompleteAchivmentsToShowAnimation.clear();
        chooseOnCard30(game, 10);

        // Reaching age 10 completes achievement 1.
        assertTrue(data.playerCompleteAchivments.containsKey(1));
        assertEquals(View.VISIBLE, game.findViewById(R.id.achivment_coplete_view).getVisibility());
        assertEquals("Reach age 10", text(game, R.id.tv_achivment_finished_small));

        // Clicking the avatar opens the list of the next goals.
        game.findViewById(R.id.avatarFigureView).performClick();
        assertEquals("Reach age 19", text(game, R.id.tv_achivment_first));
        assertEquals("Reach age 59", text(game, R.id.tv_achivment_second));
        assertEquals("Be devoured by the Creator", text(game, R.id.tv_achivment_third));
    }
}
