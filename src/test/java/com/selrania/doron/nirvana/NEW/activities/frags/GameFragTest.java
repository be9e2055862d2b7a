/*
 * Tests the game screen. The first life runs the tutorial cards and deals card 1 once the
 * tutorial's countdown ends. A left swipe applies the card's effects and deals another card. A
 * stat pushed past its bound ends the life, records a body and starts a fresh player on the grave
 * screen. On a TV the game screen opens even with no current card. openGameScreen and choose are
 * public static, so other tests in this package use them to reach the game screen and to make one
 * move.
 */
package com.selrania.doron.nirvana.NEW.activities.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.DeathObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameFragTest {

    /**
     * Starts the program, taps the menu's start area and returns on the game screen.
     */
    public static GameActivityNew openGameScreen() throws Exception {
        // startGame brings up the game activity on its menu; after the tap on the start area, one
        // second of looper time lets the switch to the game fragment finish.
        GameActivityNew game = Waits.startGame();
        game.findViewById(R.id.rl_start_game).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.fl_frag_container) instanceof GameFrag);
        return game;
    }

    /**
     * Swipes and waits until the move has dealt a new card.
     */
    public static void choose(GameActivityNew game, float dx) throws Exception {
        BaseCardObj card = App.getCurrCard();
        Waits.swipe(game.findViewById(R.id.fl_touch), dx);
        // The wait ends only when a different card object is current and swiping is allowed again,
        // so the next move never starts while this one is still running. The comparison is by
        // reference, so dealing the same card object again would not end the wait.
        Waits.until(() -> App.getCurrCard() != card && App.canSwipe);
    }

    @Test
    public void theFirstLifeRunsTheTutorialUntilItsCountdownEnds() throws Exception {
        // A false show_tutorial_key makes the tutorial run; it is set before the screen opens
        // because the test expects card 24 as soon as the screen opens.
        PrefsManager.getInstance().saveBoolean("show_tutorial_key", false);
        GameActivityNew game = openGameScreen();
        assertEquals("24", App.getCurrCard().id);

        // Each left swipe must deal the next tutorial card, 25 through 28 in order; after the
        // last, 11 seconds of looper time let the countdown end, which must set the key to true
        // and deal card 1.
        for (String next : new String[]{"25", "26", "27", "28"}) {
            choose(game, -300);
            assertEquals(next, App.getCurrCard().id);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertTrue(PrefsManager.getInstance().loadBoolean("show_tutorial_key"));
        assertEquals("1", App.getCurrCard().id);
    }

    @Test
    public void leftChoiceAppliesItsEffectsAndDealsTheNextCard() throws Exception {
        GameActivityNew game = openGameScreen();
        // Setting the key to true keeps the tutorial out of this test; card 33 is then made
        // current directly.
        PrefsManager.getInstance().saveBoolean("show_tutorial_key", true);
        App.setCurrCard(App.getGameCardByID(33));
        int health = App.getGameData().playerActions.get(eActionType.HEALTH);
        int social = App.getGameData().playerActions.get(eActionType.SOCIAL);

        choose(game, -300);

        // Card 33's left choice lowers HEALTH by 30 and raises SOCIAL by 15; for example, a health
        // of 50 and a social of 40 become 20 and 55.
        assertEquals(health - 30, (int) App.getGameData().playerActions.get(eActionType.HEALTH));
        assertEquals(social + 15, (int) App.getGameData().playerActions.get(eActionType.SOCIAL));
        assertNotEquals("33", App.getCurrCard().id);
    }

    @Test
    public void aStatPastItsBoundEndsTheLifeAndTheNextBegins() throws Exception {
        GameActivityNew game = openGameScreen();
        PrefsManager.getInstance().saveBoolean("show_tutorial_key", true);
        // Starting from 20, card 33's minus 30 takes HEALTH below zero; the next card dealt must
        // be 338, and the move after that must deal a death card.
        App.getGameData().playerActions.put(eActionType.HEALTH, 20);
        int bodies = App.getGameData().playerDeadBodiesArr.size();
        String name = App.getGameData().playerName;
        App.setCurrCard(App.getGameCardByID(33));

        choose(game, -300);
        assertEquals("338", App.getCurrCard().id);
        choose(game, -300);
        assertTrue(App.getCurrCard().isDeathCard);
        // A plain swipe is used here because this move ends on the grave screen rather than on a
        // new card; one second of looper time then lets the switch finish.
        Waits.swipe(game.findViewById(R.id.fl_touch), -300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The new body is appended at the old size's index and carries the player's name and the
        // below_health type; the next life must start with HEALTH at 50 and age 1.
        assertEquals(bodies + 1, App.getGameData().playerDeadBodiesArr.size());
        DeathObj body = App.getGameData().playerDeadBodiesArr.get(bodies);
        assertEquals(name, body.name);
        assertEquals("below_health", body.deathType);
        assertEquals(50, (int) App.getGameData().playerActions.get(eActionType.HEALTH));
        assertEquals(1, App.getGameData().playerAge);
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.fl_frag_container) instanceof GraveFrag);
    }

    @Test
    public void onTvTheGameScreenOpensBeforeAnyCardIsDealt() throws Exception {
        // Turning on the leanback feature marks the device as a TV before the game starts;
        // clearing the current card then checks that opening the game screen deals one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        GameActivityNew game = Waits.startGame();
        App.setCurrCard(null);

        game.findViewById(R.id.rl_start_game).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.fl_frag_container) instanceof GameFrag);
        BaseCardObj card = App.getCurrCard();
        // A left action with no name must appear as "..." in the left title.
        String left = card.actionLeft.actionName != null ? card.actionLeft.actionName : "...";
        assertEquals(left, ((TextView) game.findViewById(R.id.tv_card_title_left)).getText().toString());
    }
}
