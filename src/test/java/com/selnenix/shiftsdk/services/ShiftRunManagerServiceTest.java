/*
 * Checks that the first call to checkFirstRun marks the first run as done, stores the install time
 * in seconds and reports an install event, and that a second call keeps that time and reports a
 * retention event instead. The LocalServer rule points the SDK's reports at a local server, so the
 * test can wait for each request by text in its URI.
 */
package com.selnenix.shiftsdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selrania.doron.nirvana.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShiftRunManagerServiceTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void firstRunStoresInstallTimeThenLaterRunsReportRetention() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        ShiftRunManagerService.Companion.checkFirstRun(context);
        assertFalse(prefs.getBoolean("SDKPM_FIRST_RUN", true));
        long installed = prefs.getLong("SDKPM_INSTALL_TIMESTAMP", 0);
        // The stored time is in seconds, so the clock is divided by 1000 before comparing; for
        // example, a stored 1000 and a clock of 1003000 ms differ by 3, which is under the limit
        // of 5.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - installed) < 5);
        server.awaitRequest("event_name=install");

        ShiftRunManagerService.Companion.checkFirstRun(context);
        // The second call must leave the stored install time exactly as the first call wrote it.
        assertEquals(installed, prefs.getLong("SDKPM_INSTALL_TIMESTAMP", 0));
        server.awaitRequest("event_name=retention&event_value=0");
    }
}
