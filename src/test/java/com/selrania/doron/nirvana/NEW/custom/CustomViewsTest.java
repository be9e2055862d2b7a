/*
 * Checks the game's custom views: the action bar's height and sign, the avatar's bulb, the
 * property toast, the property list and the new-pack banner. Some views run alone in a bare
 * Activity. Others run inside the game screen opened by GameFragTest.openGameScreen, with state
 * pushed through App's static setters and App.updateGameListeners. After each change the main
 * looper's clock is moved with idle, so posted and delayed work, such as animations, finishes
 * before the asserts.
 */
package com.selrania.doron.nirvana.NEW.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.frags.GameFragTest;
import com.selrania.doron.nirvana.NEW.activities.frags.MenuFrag;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.utils.PropertyFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * Moves the main looper's clock forward and runs every message and delayed runnable that falls
     * due in that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The color bar's layout height is what the tests take as the drawn amount, in pixels.
     */
    private static int barHeight(ActionView bar) {
        return bar.findViewById(R.id.color_bar).getLayoutParams().height;
    }

    @Test
    public void anAmountSetBeforeTheFirstLayoutIsClampedToTheMask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionView bar = new ActionView(activity);
        // The amount is set while the view has no size yet. In a 200-pixel-high parent, 130 is
        // expected to fill the full 200 pixels and show the DEATH sign tag.
        bar.setAmount(130);

        activity.setContentView(bar, new ViewGroup.LayoutParams(50, 200));
        idle(1000);

        assertEquals(200, barHeight(bar));
        assertEquals(ActionView.eActionViewSignType.DEATH, bar.findViewById(R.id.iv_sign).getTag());
    }

    @Test
    public void aBarAttachedAgainKeepsItsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ActionView bar = new ActionView(activity);
        root.addView(bar, new FrameLayout.LayoutParams(50, 200));
        idle(100);
        // The first idle lets the bar get its size. Then 40 on a 200-pixel bar is expected as 80
        // pixels, which is 40 percent of the height.
        bar.setAmount(40);
        idle(1000);
        assertEquals(80, barHeight(bar));

        root.removeView(bar);
        idle(100);
        // Attaching the same view again must not reset it: after the second layout the height is
        // still 80.
        root.addView(bar, new FrameLayout.LayoutParams(50, 200));
        idle(1000);

        assertEquals(80, barHeight(bar));
    }

    /**
     * A copy of the regular card 33 with the given type.
     */
    private static BaseCardObj cardOf(Constants.enumCardType type) {
        // Only id, title and both actions are copied; every other field keeps its default, and the
        // type may be null.
        BaseCardObj base = App.getGameCardByID(33);
        BaseCardObj card = new BaseCardObj();
        card.id = base.id;
        card.type = type;
        card.cardTitle = base.cardTitle;
        card.actionLeft = base.actionLeft;
        card.actionRight = base.actionRight;
        return card;
    }

    @Test
    public void theCardAfterAPrisonCardShowsItsBulb() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        View bulb = game.findViewById(R.id.avatarFigureView).findViewById(R.id.ivBulb);

        // The prison card and then a creator card each get their own update and idle, so the
        // listeners see the two cards in turn.
        App.setCurrCard(cardOf(Constants.enumCardType.PRISON));
        App.updateGameListeners();
        idle(100);
        // Takes the first value of the CREATOR map; which card that is depends on the map's
        // iteration order.
        App.setCurrCard(App.getGameCards().get(Constants.enumCardType.CREATOR).values().iterator().next());
        App.updateGameListeners();
        idle(100);

        assertEquals(View.VISIBLE, bulb.getVisibility());
    }

    @Test
    public void aTapOnThePropertyToastDismissesIt() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        PrefsManager.getInstance().saveBoolean("show_tutorial_key", true);
        App.setCurrCard(App.getGameCardByID(33));
        // Queuing the duck property for its animation is what makes the toast visible after the
        // update.
        App.getGameData().playerPropsToShowAnimation.add(PropertyFactory.getInstance().getDuckProp());
        App.updateGameListeners();
        idle(100);
        CustomPropertyToastView toast = game.findViewById(R.id.property_toast_view);
        assertTrue(toast.getIsVisible());

        // A synthetic tap: down and up at (10, 10), 50 ms apart, sharing downTime t, sent straight
        // to the toast.
        long t = SystemClock.uptimeMillis();
        toast.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        toast.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);

        assertFalse(toast.getIsVisible());
    }

    @Test
    public void aCardWithoutATypeStillListsTheProperties() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        PrefsManager.getInstance().saveBoolean("show_tutorial_key", true);
        BasePropertyObj duck = PropertyFactory.getInstance().getDuckProp();
        // Keyed by the property's text, the same key the other tests use for playerProps.
        App.getGameData().playerProps.put(duck.text, duck);

        // A card with a null type must still give an adapter that counts every owned property.
        App.setCurrCard(cardOf(null));
        App.updateGameListeners();
        idle(100);

        RecyclerView properties = game.findViewById(R.id.recyclerProperties);
        assertEquals(App.getGameData().playerProps.size(), properties.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheGameRightAfterTappingTheNewPackBanner() throws Exception {
        GameActivityNew game = GameFragTest.openGameScreen();
        // A ZOMBIE entry in the quests-to-show list brings up the new-pack banner on the next
        // update.
        App.getGameData().playerPossibleQuestsToShowAnimation.add(Constants.enumCardType.ZOMBIE);
        App.updateGameListeners();
        idle(100);
        NewPackView banner = game.findViewById(R.id.new_pack);
        assertTrue(banner.getIsVisible());

        // The back press comes right after the click. The 3000 ms idle runs any delayed work from
        // the click, and the menu fragment must still be the one left in the container.
        banner.performClick();
        game.onBackPressed();
        idle(3000);

        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.fl_frag_container) instanceof MenuFrag);
    }
}
