/*
 * Checks the store screen with a LocalServer rule that receives the requests the app makes during
 * the test. The tall h900dp qualifier gives the list room to lay out the rows read through
 * getChildCount, which counts only laid-out children. openStore and the @After method clear the
 * "get_everything" purchase both in StoreBillingService and in the static storeProducts cache.
 * This keeps a purchase from leaking between tests.
 */
package com.selrania.doron.nirvana.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.LocalServer;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.Waits;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class StoreActivityTest {

    @Rule
    public final LocalServer server = new LocalServer();

    private static StoreActivity openStore() throws Exception {
        // Cleared before the start, and the cached purchase after it, so the store always opens
        // unpaid.
        StoreBillingService.consume("get_everything");
        GameActivityNew game = Waits.startGame();
        BaseGameActivity.storeProducts.get("get_everything").purchase = null;
        StoreActivity.startActivity(game);
        // The store is built from the intent the game screen sent, as a real launch would be.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    @After
    public void unpay() {
        StoreBillingService.consume("get_everything");
        BaseGameActivity.storeProducts.get("get_everything").purchase = null;
    }

    @Test
    public void storeListsTheProductsWithTheirPrices() throws Exception {
        RecyclerView list = openStore().findViewById(R.id.rv_store);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_item_title);
            // The first row is the buy-all banner, with no title view and its own button id; the
            // other rows prefix their title.
            TextView buy = row.findViewById(i == 0 ? R.id.tv_buyall : R.id.tv_first_item);
            rows.add((title == null ? "" : title.getText() + ": ") + buy.getText());
        }
        assertEquals(Arrays.asList("BUY ALL FOR $4.99", "Get all packs now!: BUY FOR $2.99", "Smart: BUY FOR $1.99",
                "Breath of life: BUY FOR $1.99", "Nirvana: BUY FOR $1.99"), rows);
    }

    @Test
    public void buyingEverythingGrantsItOnlyOncePaidAndReportsThePurchase() throws Exception {
        StoreActivity store = openStore();
        TextView buyAll = store.findViewById(R.id.tv_buyall);

        // Unpaid: the flow ends cancelled, the row still offers the product, the next life
        // gets nothing.
        buyAll.performClick();
        // Idling lets the billing result reach the store. Then init on the store starts a new life
        // whose properties show whether anything was granted.
        shadowOf(Looper.getMainLooper()).idle();
        App.getGame().init(store);
        assertEquals("BUY ALL FOR $4.99", ((TextView) store.findViewById(R.id.tv_buyall)).getText().toString());
        assertFalse(App.getGameData().playerProps.containsKey("breathOfLife"));

        // Makes the next purchase flow succeed, so the same tap now pays.
        StoreBillingService.grantForTest("get_everything");
        buyAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        App.getGame().init(store);
        assertEquals("Purchased", ((TextView) store.findViewById(R.id.tv_buyall)).getText().toString());
        assertTrue(App.getGameData().playerProps.containsKey("breathOfLife"));
        // Waits until the server receives a request containing "event_name=purchase_".
        server.awaitRequest("event_name=purchase_");
    }
}
