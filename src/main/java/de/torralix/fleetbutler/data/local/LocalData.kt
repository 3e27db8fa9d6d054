/*
 * Keeps offline copies of damage protocols, bookings and the signed-in user on the device, handing
 * storage to DamageHelper, BookingHelper and the SDK's Api singleton along with the injected
 * Context. User changes are saved by passing the updated user back to Api.setAuthorization
 * together with the authorization Api already holds.
 */
package de.torralix.fleetbutler.data.local

import android.content.Context

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Customer
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.User

import javax.inject.Inject

class LocalData @Inject constructor(val context: Context) : LocalDataSource {

    /**
     * Wraps a stored protocol as RemoteResource.Success so callers can treat it like a network
     * result. Returns null, not an error resource, when nothing is stored for carId.
     */
    override fun getDamageProtocol(carId: Int): RemoteResource<DamageProtocol>? {
        DamageHelper.getOfflineRemoteDamageProtocol(context, carId)?.let {
            return RemoteResource.Success(it)
        }
        return null
    }

    override fun updateOfflineDamageProtocol(carId: Int, damageProtocol: DamageProtocol) {
        DamageHelper.updateOfflineRemoteDamageProtocol(context, carId, damageProtocol)
    }

    override fun updateOfflineBooking(booking: Booking) {
        BookingHelper.updateOfflineBooking(context, booking)
    }

    override fun removeIsFinishingBookingState(bookingId: Int?) {
        BookingHelper.removeIsFinishingBookingState(context, bookingId)
    }

    override fun updateOfflineUser(user: User) {
        // Storing the user along with the current authorization
        Api.getInstance().setAuthorization(
            context,
            Api.getInstance().getAuthorization(),
            user
        )
    }

    override fun updateCustomerOnOfflineUser(customer: Customer) {
        // If Api has no current user, offlineUser is null, the customer is dropped, and null is
        // passed on to setAuthorization.
        val offlineUser = Api.getInstance().getCurrentUser()
        offlineUser?.customer = customer

        // Storing the user along with the current authorization
        Api.getInstance().setAuthorization(
            context,
            Api.getInstance().getAuthorization(),
            offlineUser
        )
    }
}
