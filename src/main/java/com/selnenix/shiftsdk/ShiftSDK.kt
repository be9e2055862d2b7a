/*
 * Public entry points of the SDK, called through the companion object without an instance. start
 * casts the context to ShiftSDKInterface and stores it as ShiftConfig.delegate, copies the
 * identifiers and package name into ShiftConfig, and then calls
 * ShiftRunManagerService.checkFirstRun. Each report method rejects empty required arguments and
 * forwards the rest to ShiftAttributionService. Validation failures and thrown exceptions become
 * onSdkInitError calls on the delegate, so start must run first for any error to reach the host.
 */
package com.selnenix.shiftsdk

import android.content.Context
import android.util.Log

import com.selnenix.shiftsdk.config.ShiftConfig
import com.selnenix.shiftsdk.services.ShiftAttributionService
import com.selnenix.shiftsdk.services.ShiftRunManagerService

class ShiftSDK {
    companion object {

        fun customReport(eventName: String, value: String) {
            // An empty argument reports an error and sends nothing.
            if (eventName == "" || value == "") {
                ShiftConfig.delegate?.onSdkInitError(Error("customReport: eventName and value cannot be empty !"))
                return
            }
            // Send failures are routed to the delegate rather than thrown; if start never ran,
            // there is no delegate and nothing is reported to it.
            try {
                ShiftAttributionService.customReport(eventName  = eventName, value = value)
            } catch (e: Exception) {
                ShiftConfig.delegate?.onSdkInitError(Error("Couldnt Send Reports."))
            }
        }

        fun reportBannerView(placementId: String) {
            if (placementId == "") {
                ShiftConfig.delegate?.onSdkInitError(Error("reportBannerView: placementId cannot be empty !"))
                return
            }
            try {
                ShiftAttributionService.reportBannerView(placementId =  placementId)
            } catch (e: Exception) {
                ShiftConfig.delegate?.onSdkInitError(Error("Couldnt Send Reports."))
            }
        }
        /**
         * Only sku is checked, so an empty price is forwarded to ShiftAttributionService
         * unchanged.
         */
        fun reportPurchase(sku: String, price: String) {
            if (sku == "") {
                ShiftConfig.delegate?.onSdkInitError(Error("reportPurchase: sku cannot be empty !"))
                return
            }
            try {
                ShiftAttributionService.reportPurchase(sku = sku, price = price)
            } catch (e: Exception) {
                ShiftConfig.delegate?.onSdkInitError(Error("Couldnt Send Reports."))
            }
        }

        fun reportRewardVideoView(placementId: String) {
            if (placementId == "") {
                ShiftConfig.delegate?.onSdkInitError(Error("reportRewardVideoView: placementId cannot be empty !"))
                return
            }
            try {
                ShiftAttributionService.reportRewardVideoView(placementId =  placementId)
            } catch (e: Exception) {
                ShiftConfig.delegate?.onSdkInitError(Error("Couldnt Send Reports."))
            }
        }

        /**
         * The context itself must implement ShiftSDKInterface. If it does not, the cast throws
         * ClassCastException, which is caught and only logged, and the delegate and all config
         * values stay as they were.
         */
        fun start(context: Context, GoogleIdentifier: String, advCode: String) {
            try {
                ShiftConfig.delegate = context as ShiftSDKInterface
                // The delegate is already set at this point, so empty identifiers are reported to
                // it, but no config is written and checkFirstRun is not called.
                if (GoogleIdentifier == "" || advCode == "") {
                    ShiftConfig.delegate!!.onSdkInitError(Error("start: GoogleIdentifier, advCode cannot be empty !"))
                } else {
                    ShiftConfig.advCode = advCode
                    ShiftConfig.googleIdentifier = GoogleIdentifier
                    ShiftConfig.packageName = context.packageName
                    // Called only after the three config values are stored, so they are in place
                    // when the first-run check starts.
                    ShiftRunManagerService.checkFirstRun(context)
                }
            } catch (e: Exception) {
                Log.e("SDKpm: ", e.message!!)
            }
        }
    }
}
