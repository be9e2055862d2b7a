/*
 * Tests the lucky wheel screen in two states. With a spin granted, a tap spins the wheel, adds
 * exactly one of the prize properties to the player and saves the game. Without a grant, the
 * button closes the screen while no rewarded ad is ready; once one is ready, a tap shows it and
 * canSpin becomes true. canSpin and the ad's readiness are static, so each test first clears both.
 */
package com.selrania.doron.nirvana.NEW.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LuckyWheelActivityTest {

    /**
     * Runs before each test so that a grant or a ready ad left by one test cannot change the next
     * test's button text.
     */
    @Before
    public void noGrantNoAd() {
        LuckyWheelActivity.canSpin = false;
        UnityAds.setReady("rewardedVideo", false);
    }

    /**
     * Starts the wheel through launch() and builds the activity from the very intent launch()
     * produced; idling afterwards lets work posted during setup finish.
     */
    private static ActivityController<LuckyWheelActivity> openWheel() {
        LuckyWheelActivity.launch();
        ActivityController<LuckyWheelActivity> wheel = Robolectric.buildActivity(LuckyWheelActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return wheel;
    }

    @Test
    public void grantedSpinGivesAPrizePropertyAndSavesTheGame() throws Exception {
        Waits.startGame();
        // These are the six keys the test treats as prizes; they are removed first, so any of them
        // found afterwards came from this spin.
        Set<String> prizes = new HashSet<>(Arrays.asList("poop", "smart_off", "breathOfLife", "lollypop", "nirvana_off", "duck"));
        App.getGameData().playerProps.keySet().removeAll(prizes);
        LuckyWheelActivity.canSpin = true;
        LuckyWheelActivity wheel = openWheel().get();
        TextView button = wheel.findViewById(R.id.tvplayagain);
        assertEquals("SPIN", button.getText().toString());

        wheel.findViewById(R.id.iv_end_button_bg).performClick();
        // Ten seconds of main-looper time let the delayed work started by the tap run to the end
        // before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals("OKAY", button.getText().toString());
        Set<String> won = new HashSet<>(App.getGameData().playerProps.keySet());
        won.retainAll(prizes);
        // retainAll keeps only the prizes the player now holds; there must be exactly one, and the
        // saved game must hold it as well.
        assertEquals(1, won.size());
        assertTrue(PrefsManager.getInstance().loadGameObject().playerProps.keySet().containsAll(won));
    }

    @Test
    public void withoutAGrantTheButtonClosesOrShowsTheAdWhoseCompletionGrantsTheSpin() throws Exception {
        Waits.startGame();
        BaseGameActivity.storeProducts.clear();
        ActivityController<LuckyWheelActivity> controller = openWheel();
        TextView button = controller.get().findViewById(R.id.tvplayagain);
        // With no grant and no ready ad, the button reads Close and the note says to come back
        // later.
        assertEquals("Close", button.getText().toString());
        assertEquals("come back later", ((TextView) controller.get().findViewById(R.id.tvVideoAdShown)).getText().toString());

        // an ad arrives while the player is away; back on the wheel, the tap shows it
        UnityAds.setReady("rewardedVideo", true);
        // The button text is refreshed on resume, so the readiness set above shows only after this
        // pause and resume.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Watch ad to spin", button.getText().toString());
        controller.get().findViewById(R.id.iv_end_button_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tap showed the ad and its completion set canSpin; the next resume must then turn the
        // button to SPIN.
        assertTrue(LuckyWheelActivity.canSpin);
        controller.pause().resume();
        assertEquals("SPIN", button.getText().toString());
    }
}
