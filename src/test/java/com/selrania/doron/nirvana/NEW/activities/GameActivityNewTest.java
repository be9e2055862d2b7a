package com.selrania.doron.nirvana.NEW.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrania.doron.nirvana.NEW.activities.frags.MenuFrag;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityNewTest {

    @Test
    public void returningFromTheBackgroundKeepsOneScreen() throws Exception {
        Waits.newProcess();
        SplashActivityNew splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        Waits.until(() -> "PRESS TO START".contentEquals(((TextView) splash.findViewById(R.id.tvLoadingText)).getText()));
        splash.findViewById(R.id.flStartGame).performClick();
        ActivityController<GameActivityNew> controller = Robolectric.buildActivity(GameActivityNew.class, shadowOf(splash).getNextStartedActivity()).setup();
        GameActivityNew game = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : game.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_frag_container) {
                shown.add(fragment);
            }
        }
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof MenuFrag);
        assertEquals(1, ((FrameLayout) game.findViewById(R.id.fl_frag_container)).getChildCount());
    }
}
