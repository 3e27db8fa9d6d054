/*
 * Handles bookings with a damage protocol adapter. It loads the remote damage protocol into
 * offline storage through DamageHelper and opens DamageProtocolActivity with the booking, sliding
 * up from the bottom. Unlike the list and web view handlers, it keeps the base rule for
 * advertising damage assessment.
 */
package de.torralix.fleetbutler.damage

import android.app.Activity
import android.content.Intent
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DamageProtocolActivity
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler_sdk.models.Booking
import javax.inject.Inject

class DamageProtocolHandler @Inject constructor(activity: Activity, booking: Booking) :
    DamageManagementHandler(activity, booking), OfflineJourneyDamageHandler {

    override fun setOfflineDamagesFromRemote() {
        DamageHelper.setOfflineDamageProtocolFromRemote(activity, booking)
    }

    override fun showDamageReport() {
        val intent = Intent(activity, DamageProtocolActivity::class.java)
        intent.putExtra(
            "ARGUMENT_BOOKING",
            booking
        )
        activity.startActivity(intent)
        activity.overridePendingTransitionOpen(
            R.anim.slide_from_bottom,
            R.anim.hold
        )
    }
}
