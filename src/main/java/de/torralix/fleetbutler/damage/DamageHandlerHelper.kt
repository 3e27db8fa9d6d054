/*
 * Answers damage questions for a booking by asking DamageManagementHandlerFactory for the matching
 * handler and delegating to it. Each method returns false or does nothing when the booking or
 * handler is missing. The offline sync runs only for handlers that implement
 * OfflineJourneyDamageHandler. The companion clears stored offline and local damage data without
 * asking for any handler.
 */
package de.torralix.fleetbutler.damage

import android.app.Activity
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler.helper.DeprecatedDamageHelper
import de.torralix.fleetbutler_sdk.models.Booking
import javax.inject.Inject

class DamageHandlerHelper @Inject constructor(
    private val factory: DamageManagementHandlerFactory
) {
    fun featureAdvertiseDamageAssessment(activity: Activity?, booking: Booking?): Boolean {
        if (booking == null) return false
        return factory.getHandler(activity, booking)?.shouldAdvertiseDamageAssessment() ?: false
    }

    fun isHavingDamageProtocolHandler(activity: Activity?, booking: Booking?): Boolean {
        if (booking == null) return false
        // A null handler fails the is-check, so a missing activity or adapter type yields false.
        return factory.getHandler(activity, booking) is DamageProtocolHandler
    }

    fun showDamageReport(activity: Activity?, booking: Booking?) {
        booking ?: return
        factory.getHandler(activity, booking)?.showDamageReport()
    }

    fun setOfflineDamagesFromRemoteIfSupported(activity: Activity?, booking: Booking?) {
        booking ?: return
        (factory.getHandler(activity, booking) as? OfflineJourneyDamageHandler)?.setOfflineDamagesFromRemote()
    }

    companion object {
        /**
         * Belongs in this class, because it clears data for specific damage handlers
         */
        @JvmStatic
        fun clearOfflineDamages(activity: Activity?) {
            // Without an activity, none of the three stores is cleared.
            activity ?: return
            DamageHelper.clearOfflineRemoteDamageProtocol(activity)
            DeprecatedDamageHelper.clearOfflineRemoteDamages(activity)
            DeprecatedDamageHelper.clearLocalDamages(activity)
        }
    }
}
