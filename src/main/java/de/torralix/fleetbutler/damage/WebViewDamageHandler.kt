/*
 * Handles bookings whose damage report is an external web page, opened in a Chrome tab without
 * in-app context or web login. It never advertises assessment and has no offline sync.
 */
package de.torralix.fleetbutler.damage

import android.app.Activity
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.models.Booking
import javax.inject.Inject

class WebViewDamageHandler @Inject constructor(activity: Activity, booking: Booking) :
    DamageManagementHandler(activity, booking) {

    override fun shouldAdvertiseDamageAssessment(): Boolean =
        // The advertising is never shown for this handler
        false

    override fun showDamageReport() {
        val url: String? = booking.damageManagementAdapter?.externalWebview?.url
        // A missing adapter, web view section or URL makes the report a no-op.
        if (url.isNullOrEmpty()) return
        WebRoutesHelper.openUrlInChromeTab(activity, url, isInAppContext = false, isWebLogInRequired = false)
    }
}
