/*
 * Checks that sending the game activity through pause, stop, restart, start and resume leaves
 * exactly one fragment, the menu, in the fragment container.
 */
package com.selrania.doron.nirvana.NEW.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.selrania.doron.nirvana.NEW.activities.frags.MenuFrag;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityNewTest {

    @Test
    public void returningFromTheBackgroundKeepsOneScreen() throws Exception {
        ActivityController<GameActivityNew> controller = Waits.startGameController();
        GameActivityNew game = controller.get();

        controller.pause().stop().restart().start().resume();
        // Idling the main looper lets transactions posted during the lifecycle run before anything
        // is counted.
        shadowOf(Looper.getMainLooper()).idle();

        List<Fragment> shown = new ArrayList<>();
        // Only fragments whose id is the container's are counted, so fragments held elsewhere by
        // the manager do not affect the result.
        for (Fragment fragment : game.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_frag_container) {
                shown.add(fragment);
            }
        }
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof MenuFrag);
        // The container's child views are counted too, so a second fragment view left inside it
        // fails the test even when the manager lists one fragment.
        assertEquals(1, ((FrameLayout) game.findViewById(R.id.fl_frag_container)).getChildCount());
    }
}
