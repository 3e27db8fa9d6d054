/*
 * Base for the damage handlers. It keeps the activity and booking, and advertises assessment only
 * when the adapter's flag is true; a null adapter means false.
 */
package de.torralix.fleetbutler.damage

import android.app.Activity
import de.torralix.fleetbutler_sdk.models.Booking

abstract class DamageManagementHandler(
    protected val activity: Activity,
    protected val booking: Booking
) {
    open fun shouldAdvertiseDamageAssessment(): Boolean =
        booking.damageManagementAdapter?.advertiseDamageAssessment == true

    abstract fun showDamageReport()
}
