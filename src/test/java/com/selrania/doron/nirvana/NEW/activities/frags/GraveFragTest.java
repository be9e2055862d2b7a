/*
 * Tests the grave screen. It must list every dead body and show their total years. A tapped body
 * opens its epitaph, and back closes the epitaph first and then the screen, returning to the menu.
 * A narrow TV screen must still list the bodies. Leaving the grave before its first layout must
 * remove it from App's list of game listeners.
 */
package com.selrania.doron.nirvana.NEW.activities.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.DeathObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraveFragTest {

    @Test
    public void graveListsTheBodiesAndABodyShowsItsEpitaphUntilBack() throws Exception {
        GameActivityNew game = Waits.startGame();
        ArrayList<DeathObj> bodies = App.getGameData().playerDeadBodiesArr;
        // The body list is replaced with two known entries; updateGameListeners and an idle push
        // the change to listening screens before the grave opens.
        bodies.clear();
        bodies.add(new DeathObj(40, "Ann Lee", "female_35_50", "female3", new ArrayList<BasePropertyObj>(), false, "below_health", "Jump", null));
        bodies.add(new DeathObj(72, "Tom Ray", "man_50_70", "man7", new ArrayList<BasePropertyObj>(), true, "over_joy", "Dance", null));
        App.updateGameListeners();
        shadowOf(Looper.getMainLooper()).idle();

        game.findViewById(R.id.iv_grave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView graves = game.findViewById(R.id.recyclerView);
        assertEquals(2, graves.getAdapter().getItemCount());
        // The total is the sum of the bodies' ages: 40 + 72 = 112.
        assertEquals("112 years", ((TextView) game.findViewById(R.id.tv_amount_of_years)).getText().toString());

        // the newest body comes first
        graves.findViewHolderForAdapterPosition(0).itemView.performClick();
        View dialog = game.findViewById(R.id.flContainer);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        String epitaph = ((TextView) game.findViewById(R.id.tv_stone_text)).getText().toString();
        // Position 0 is Tom Ray, who was added last; his epitaph must start with his name, his age
        // and the over_joy string that matches his death type.
        assertTrue(epitaph, epitaph.startsWith("Here lies Tom Ray, who died at the age of 72. " + game.getString(R.string.over_joy)));

        // The first back closes only the epitaph overlay; the second leaves the grave for the menu
        // and must not finish the activity.
        game.onBackPressed();
        assertEquals(View.GONE, dialog.getVisibility());
        game.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.fl_frag_container) instanceof MenuFrag);
        assertFalse(game.isFinishing());
    }

    /**
     * The qualifiers give a 280 by 500 dp screen, and the leanback feature is turned on after the
     * game starts but before the grave opens; the list must still hold one row per body, including
     * any bodies already saved.
     */
    @Test
    @Config(qualifiers = "w280dp-h500dp")
    public void aNarrowTvScreenStillListsTheBodies() throws Exception {
        GameActivityNew game = Waits.startGame();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        App.getGameData().playerDeadBodiesArr.add(new DeathObj(40, "Ann Lee", "female_35_50", "female3", new ArrayList<BasePropertyObj>(), false, "below_health", "Jump", null));

        game.moveToGraveScreen();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView graves = game.findViewById(R.id.recyclerView);
        assertEquals(App.getGameData().playerDeadBodiesArr.size(), graves.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheGraveBeforeItsFirstLayoutStopsItsGameUpdates() throws Exception {
        GameActivityNew game = Waits.startGame();
        game.moveToGraveScreen();
        // Running the transaction at once attaches the grave, so the menu replaces it before any
        // layout pass has run.
        game.getSupportFragmentManager().executePendingTransactions();
        GraveFrag grave = (GraveFrag) game.getSupportFragmentManager().findFragmentById(R.id.fl_frag_container);

        game.moveToMenuScreen();
        game.getSupportFragmentManager().executePendingTransactions();

        // gameListeners is a private static list on App, read here by reflection; the grave must
        // be gone from it once the menu replaces it, or it would keep getting game updates.
        Field listeners = App.class.getDeclaredField("gameListeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(null)).contains(grave));
    }
}
