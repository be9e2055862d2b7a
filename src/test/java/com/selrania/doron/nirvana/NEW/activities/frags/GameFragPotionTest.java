package com.selrania.doron.nirvana.NEW.activities.frags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.selnenix.shiftsdk.config.ShiftConfig;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.utils.DeathCardMng;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import billing.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class GameFragPotionTest {

    @Test
    public void potionOfferBalancesTheLifeOnlyOncePaidAndConsumesThePotion() throws Exception {
        LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            reports.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ShiftConfig.Companion.setDevelopment(true);
            ShiftConfig.Companion.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            StoreBillingService.consume("nirvana_potion");
            GameActivityNew game = GameFragTest.openGameScreen();
            GameFrag frag = (GameFrag) game.getSupportFragmentManager().findFragmentById(R.id.fl_frag_container);

            // Health ran out: the game turns to its "Oh no..." card and offers the potion.
            App.getGameData().playerActions.put(eActionType.HEALTH, 0);
            App.setCurrCard(DeathCardMng.getInstance().getDeathCard(eActionType.HEALTH));
            frag.showNirvanaPropShop();
            View buy = game.findViewById(R.id.buynirvna);

            // Unpaid: nothing changes and the offer stays open.
            buy.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, (int) App.getGameData().playerActions.get(eActionType.HEALTH));
            assertTrue(buy.hasOnClickListeners());

            StoreBillingService.grantForTest("nirvana_potion");
            buy.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(50, (int) App.getGameData().playerActions.get(eActionType.HEALTH));
            assertTrue(StoreBillingService.getOwnedSkus().isEmpty());
            String report = reports.poll(10, TimeUnit.SECONDS);
            assertTrue(report, report.contains("event_name=purchase_"));
        } finally {
            server.stop(0);
        }
    }
}
