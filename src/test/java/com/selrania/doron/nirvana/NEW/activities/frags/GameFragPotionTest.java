/*
 * Tests the potion offer after health runs out. A tap while the potion is not owned changes
 * nothing and leaves the offer open. After the potion is granted, a tap sets HEALTH to 50,
 * consumes the potion, and sends a purchase event to the server behind the LocalServer rule.
 */
package com.selrania.doron.nirvana.NEW.activities.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.LocalServer;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.utils.DeathCardMng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import billing.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class GameFragPotionTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void potionOfferBalancesTheLifeOnlyOncePaidAndConsumesThePotion() throws Exception {
        // Consuming first clears any potion still owned, so the first tap really has nothing to
        // spend.
        StoreBillingService.consume("nirvana_potion");
        GameActivityNew game = GameFragTest.openGameScreen();
        GameFrag frag = (GameFrag) game.getSupportFragmentManager().findFragmentById(R.id.fl_frag_container);

        // Health ran out: the game turns to its "Oh no..." card and offers the potion.
        App.getGameData().playerActions.put(eActionType.HEALTH, 0);
        // The health death card is made current by hand, matching the zero health set above;
        // showNirvanaPropShop then shows the offer.
        App.setCurrCard(DeathCardMng.getInstance().getDeathCard(eActionType.HEALTH));
        frag.showNirvanaPropShop();
        View buy = game.findViewById(R.id.buynirvna);

        // Unpaid: nothing changes and the offer stays open.
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) App.getGameData().playerActions.get(eActionType.HEALTH));
        // The buy view still has a click listener, so the offer stays usable after the unpaid tap.
        assertTrue(buy.hasOnClickListeners());

        StoreBillingService.grantForTest("nirvana_potion");
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, (int) App.getGameData().playerActions.get(eActionType.HEALTH));
        // After the paid tap, the owned list must be empty again, which shows the potion was
        // consumed.
        assertTrue(StoreBillingService.getOwnedSkus().isEmpty());
        // awaitRequest matches text inside the URI, so any event name starting with purchase_ is
        // enough.
        server.awaitRequest("event_name=purchase_");
    }
}
