package com.selrania.doron.nirvana;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.SplashActivityNew;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds; background tasks (the card loader) run on real
 * threads.
 */
public final class Waits {

    /**
     * Statics outlive a test in Robolectric: drop those a new process would not have (the prefs
     * handle of an earlier test's application, the page last shown, the views listening to the
     * game, the store's first query).
     */
    public static void newProcess() throws Exception {
        // These are private static fields reached by reflection. Renaming either one makes
        // getDeclaredField throw NoSuchFieldException in every test.
        java.lang.reflect.Field prefs = com.selrania.doron.nirvana.NEW.prefs.PrefsManager.class.getDeclaredField("mInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        GameActivityNew.currentPageVisible = GameActivityNew.pageType.MENU;
        App.cleanGameUpdateListeners();
        java.lang.reflect.Field isRefresh = com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity.class.getDeclaredField("isRefresh");
        isRefresh.setAccessible(true);
        isRefresh.set(null, false);
    }

    /**
     * Starts the program as the launcher does and opens the game screen from the splash.
     */
    public static GameActivityNew startGame() throws Exception {
        return startGameController().get();
    }

    /**
     * The same start, keeping the controller that moves the game screen through its lifecycle.
     */
    public static ActivityController<GameActivityNew> startGameController() throws Exception {
        newProcess();
        SplashActivityNew splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        TextView label = splash.findViewById(R.id.tvLoadingText);
        // Waits on the splash label instead of a fixed time, because the card loader runs on a
        // real thread.
        until(() -> "PRESS TO START".contentEquals(label.getText()));
        splash.findViewById(R.id.flStartGame).performClick();
        // The game screen is built from the intent the splash fired, so it gets the same extras a
        // real start would.
        ActivityController<GameActivityNew> game = Robolectric.buildActivity(GameActivityNew.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Runs what the game screen posted during setup before returning it.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 20 s, polled every 20 ms. The sleep gives the real background
        // threads time to run.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idles first, so results posted to the main thread are delivered before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Swipes across the game screen's touch area, left when dx is negative.
     */
    public static void swipe(android.view.View touchArea, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        touchArea.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 500, 0));
        touchArea.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 500 + dx, 500, 0));
        // Runs what the move posted before the up arrives. All three events share the down time t.
        shadowOf(Looper.getMainLooper()).idle();
        touchArea.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 500 + dx, 500, 0));
    }

}
