package com.selnenix.shiftsdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selnenix.shiftsdk.config.ShiftConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShiftRunManagerServiceTest {

    @Test
    public void firstRunStoresInstallTimeThenLaterRunsReportRetention() throws Exception {
        LinkedBlockingQueue<String> queries = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ShiftConfig.Companion.setDevelopment(true);
            ShiftConfig.Companion.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            Context context = RuntimeEnvironment.getApplication();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            ShiftRunManagerService.Companion.checkFirstRun(context);
            assertFalse(prefs.getBoolean("SDKPM_FIRST_RUN", true));
            long installed = prefs.getLong("SDKPM_INSTALL_TIMESTAMP", 0);
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - installed) < 5);
            assertTrue(queries.poll(10, TimeUnit.SECONDS).contains("event_name=install"));

            ShiftRunManagerService.Companion.checkFirstRun(context);
            assertEquals(installed, prefs.getLong("SDKPM_INSTALL_TIMESTAMP", 0));
            String retention = queries.poll(10, TimeUnit.SECONDS);
            assertTrue(retention, retention.contains("event_name=retention&event_value=0"));
        } finally {
            server.stop(0);
        }
    }
}
