/*
 * Contract for storing damage protocols, bookings and user data on the device, implemented by
 * LocalData.
 */
package de.torralix.fleetbutler.data.local

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Customer
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.User

interface LocalDataSource {
    /**
     * A null result means no protocol is stored for that car.
     */
    fun getDamageProtocol(carId: Int): RemoteResource<DamageProtocol>?
    fun updateOfflineDamageProtocol(carId: Int, damageProtocol: DamageProtocol)
    fun updateOfflineBooking(booking: Booking)
    fun removeIsFinishingBookingState(bookingId: Int?)
    fun updateOfflineUser(user: User)
    fun updateCustomerOnOfflineUser(customer: Customer)
}
