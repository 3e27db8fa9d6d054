/*
 * Handles bookings whose damage adapter is a damage list. It syncs offline remote damages through
 * DeprecatedDamageHelper and opens DamagesActivity for the report.
 */
package de.torralix.fleetbutler.damage

import android.app.Activity
import android.content.Intent
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DamagesActivity
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.DeprecatedDamageHelper
import de.torralix.fleetbutler_sdk.models.Booking
import javax.inject.Inject

class DamageListHandler @Inject constructor(activity: Activity, booking: Booking) :
    DamageManagementHandler(activity, booking), OfflineJourneyDamageHandler {
    override fun setOfflineDamagesFromRemote() {
        DeprecatedDamageHelper.setOfflineDamagesFromRemote(activity, booking)
    }

    override fun showDamageReport() {
        val intent = Intent(activity, DamagesActivity::class.java)
        // The booking goes in under the ARGUMENT_BOOKING key, the same key that
        // DamageProtocolHandler uses.
        intent.putExtra("ARGUMENT_BOOKING", booking)
        activity.startActivity(intent)
        // This runs after startActivity, so the slide-from-right transition applies to the
        // activity just launched.
        activity.overridePendingTransitionOpen(
            R.anim.slide_from_right,
            R.anim.hold
        )
    }

    override fun shouldAdvertiseDamageAssessment(): Boolean =
        // The advertising is never shown for this handler
        false
}
