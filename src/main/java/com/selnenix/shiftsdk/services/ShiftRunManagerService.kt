/*
 * Uses a first-run flag in the default shared preferences to choose between two reports. On the
 * first run it stores the install time in seconds, clears the flag and reports an install. On
 * later runs it reports whole days since that stored time.
 */
package com.selnenix.shiftsdk.services

import android.content.Context
import android.preference.PreferenceManager
import com.selnenix.shiftsdk.helpers.ShiftConstants
import java.util.concurrent.TimeUnit

class ShiftRunManagerService {

    companion object {

        fun checkFirstRun(context: Context) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            val isFirstRun = sharedPref.getBoolean(ShiftConstants.PREFERENCE_FIRST_RUN, true)

            if (!isFirstRun) {
                reportRetention(context)
                return
            }

            val currentTimestamp = System.currentTimeMillis() / 1000
            // Both writes come before the report, so a failed install request still marks the app
            // as installed and is not sent again.
            sharedPref.edit().putLong(ShiftConstants.PREFERENCE_INSTALL_TIMESTAMP, currentTimestamp).apply()
            sharedPref.edit().putBoolean(ShiftConstants.PREFERENCE_FIRST_RUN, false).apply()

            try {
                ShiftAttributionService.reportInitialInstallation()
            } catch (e: Exception) {}
        }

        private fun reportRetention(context: Context) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            // A missing install time defaults to 0, so days are then counted from the epoch.
            val installTimestamp = sharedPref.getLong(ShiftConstants.PREFERENCE_INSTALL_TIMESTAMP, 0)
            val currentTimestamp = System.currentTimeMillis() / 1000

            // Both timestamps are stored in seconds
            val secondsFromInstall = currentTimestamp - installTimestamp
            // toDays truncates, e.g. 100000 seconds gives 1 day.
            val daysFromInstall = TimeUnit.SECONDS.toDays(secondsFromInstall)

            ShiftAttributionService.reportRetentionEvent(daysFromInstall)
        }
    }
}
