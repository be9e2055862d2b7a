/*
 * Holds three module-internal string key constants, all sharing the SDKPM_ prefix.
 */
package com.selnenix.shiftsdk.helpers

class ShiftConstants {
    companion object {
        internal val PREFERENCE_FIRST_RUN: String = "SDKPM_FIRST_RUN"
        internal val PREFERENCE_KPM_ID: String = "SDKPM_ID"
        internal val PREFERENCE_INSTALL_TIMESTAMP: String = "SDKPM_INSTALL_TIMESTAMP"
    }
}
