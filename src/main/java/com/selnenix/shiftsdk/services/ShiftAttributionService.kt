/*
 * Builds one GET request per attribution event and hands it to NetworkManager with a callback that
 * ignores every result. Each report method joins ShiftConfig.baseUrl, the pbhandler/ path and the
 * same codadv, sdkserach, codandroidid and app parameters. Only event_name, event_value and
 * placement_id vary between methods. ShiftConfig values are read at call time, so they must be set
 * before any report is sent.
 */
package com.selnenix.shiftsdk.services

import com.selnenix.shiftsdk.config.ShiftConfig
import com.selnenix.shiftsdk.helpers.NetworkManager
import java.net.URL

class ShiftAttributionService {

    companion object {

        /**
         * Reports event rewardvideoview with event_value fixed at 0 and the caller's placement id.
         */
        fun reportRewardVideoView(placementId: String) {
            val urlString = ShiftConfig.baseUrl +
                    "pbhandler/?codadv=${ShiftConfig.advCode}" +
                    "&sdkserach=1" +
                    "&codandroidid=${ShiftConfig.googleIdentifier}" +
                    "&event_name=rewardvideoview" +
                    "&event_value=0" +
                    "&placement_id=${placementId}" +
                    "&app=${ShiftConfig.packageName}"

            // URL construction throws MalformedURLException when the built string has no known
            // protocol, and no method here catches it.
            val url = URL(urlString)
            // All five callback arguments are discarded, so a failed request is not seen by the
            // caller.
            NetworkManager.request(url, "GET", null, null) { _, _, _, _, _ -> }
        }

        /**
         * Same request as the rewarded video report, with event_name bannerview instead.
         */
        fun reportBannerView(placementId: String) {
            val urlString = ShiftConfig.baseUrl +
                    "pbhandler/?codadv=${ShiftConfig.advCode}" +
                    "&sdkserach=1" +
                    "&codandroidid=${ShiftConfig.googleIdentifier}" +
                    "&event_name=bannerview" +
                    "&event_value=0" +
                    "&placement_id=${placementId}" +
                    "&app=${ShiftConfig.packageName}"

            val url = URL(urlString)
            NetworkManager.request(url, "GET", null, null) { _, _, _, _, _ -> }
        }

        /**
         * Uses event_value 1 and a fixed placement_id of 1; ShiftRunManagerService calls it only
         * on the run where the first-run flag is still unset.
         */
        fun reportInitialInstallation() {
            val urlString = ShiftConfig.baseUrl +
                    "pbhandler/?codadv=${ShiftConfig.advCode}" +
                    "&sdkserach=1" +
                    "&codandroidid=${ShiftConfig.googleIdentifier}" +
                    "&event_name=install" +
                    "&event_value=1" +
                    "&placement_id=1" +
                    "&app=${ShiftConfig.packageName}"

            val url = URL(urlString)
            NetworkManager.request(url, "GET", null, null) { _, _, _, _, _ -> }
        }

        /**
         * The event name is purchase_ followed by the sku, e.g. sku gold100 and price 0.99 give
         * event_name=purchase_gold100&event_value=0.99; no placement_id is sent.
         */
        fun reportPurchase(sku: String, price: String) {
            val urlString = ShiftConfig.baseUrl +
                    "pbhandler/?codadv=${ShiftConfig.advCode}" +
                    "&sdkserach=1" +
                    "&codandroidid=${ShiftConfig.googleIdentifier}" +
                    "&event_name=purchase_${sku}" +
                    "&event_value=${price}" +
                    "&app=${ShiftConfig.packageName}"

            val url = URL(urlString)
            NetworkManager.request(url, "GET", null, null) { _, _, _, _, _ -> }
        }

        /**
         * event_value carries the whole number of days since install, as computed by
         * ShiftRunManagerService.
         */
        fun reportRetentionEvent(daysDiff: Long) {
            val urlString = ShiftConfig.baseUrl +
                    "pbhandler/?codadv=${ShiftConfig.advCode}" +
                    "&sdkserach=1" +
                    "&codandroidid=${ShiftConfig.googleIdentifier}" +
                    "&event_name=retention" +
                    "&event_value=${daysDiff}" +
                    "&placement_id=1" +
                    "&app=${ShiftConfig.packageName}"

            val url = URL(urlString)
            NetworkManager.request(url, "GET", null, null) { _, _, _, _, _ -> }
        }

        /**
         * The caller's name and value go into the query exactly as given, and no placement_id is
         * sent.
         */
        fun customReport(eventName: String, value: String) {
            val urlString = ShiftConfig.baseUrl +
                    "pbhandler/?codadv=${ShiftConfig.advCode}" +
                    "&sdkserach=1" +
                    "&codandroidid=${ShiftConfig.googleIdentifier}" +
                    "&event_name=${eventName}" +
                    "&event_value=${value}" +
                    "&app=${ShiftConfig.packageName}"

            val url = URL(urlString)
            NetworkManager.request(url, "GET", null, null) { _, _, _, _, _ -> }
        }
    }
}
