/*
 * Process-wide mutable settings held in a companion object, with no synchronization. start writes
 * the delegate, advCode, googleIdentifier and packageName. NetworkManager reads isDevelopment to
 * decide whether a connection is opened as HTTPS.
 */
package com.selnenix.shiftsdk.config

import android.content.SharedPreferences

import com.selnenix.shiftsdk.ShiftSDKInterface

class ShiftConfig {
    companion object {
        var delegate: ShiftSDKInterface? = null
        var isDevelopment: Boolean = false
        var sharedPrefsRef: SharedPreferences? = null
        var APIKey: String = ""
        var packageName: String = ""
        var googleIdentifier: String = ""
        var advCode: String = ""
        var baseUrl = "https://api.example/"
        var devBaseUrl = "http://api-dev.example/"
    }
}
