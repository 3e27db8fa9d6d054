package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState
import de.torralix.fleetbutler_sdk.models.Location
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Brings the backend in line once a vehicle that is only reachable over Bluetooth has been
 * unlocked: either the replay of the client start reaches it and the booking shows as running, or
 * the booking is started with the proof of being near the vehicle.
 */
@HiltViewModel
class StartBookingStateViewModel @Inject constructor(
    private val dataRepository: DataRepository
) : ViewModel() {

    private val startedBookingPrivate = MutableLiveData<RemoteResource<Booking?>>()
    val startedBookingData: LiveData<RemoteResource<Booking?>> = startedBookingPrivate

    /**
     * The client start was replayed: the booking is loaded until the backend shows it running. If
     * that takes too long (the replay waits for a network), the booking is passed on as running,
     * as the vehicle is open; the replay reaches the backend later.
     */
    fun confirmClientStart(booking: Booking) {
        viewModelScope.launch {
            startedBookingPrivate.value = RemoteResource.Loading(booking)
            var latestBooking = booking
            for (attempt in 1..CONFIRMATION_ATTEMPTS) {
                delay(CONFIRMATION_INTERVAL_MILLIS)
                dataRepository.getBooking(latestBooking).collect { resource ->
                    resource.data?.let { latestBooking = it }
                }
                if (BookingHelper.isRunning(latestBooking)) {
                    break
                }
            }
            if (!BookingHelper.isRunning(latestBooking)) {
                latestBooking.state = EnumBookingState.RUNNING
            }
            startedBookingPrivate.value = RemoteResource.Success(latestBooking)
        }
    }

    /**
     * Starts the booking on the backend, telling it that the phone is connected to the vehicle.
     */
    fun startBooking(booking: Booking, clientLocation: Location?, nearVehicleState: EnumNearVehicleState?) {
        val bookingId = booking.id ?: return
        viewModelScope.launch {
            startedBookingPrivate.value = RemoteResource.Loading(booking)
            val params = Api.ParamsForOpenCarBuilder()
                .setLocation(clientLocation)
                .setNearVehicleState(nearVehicleState)
            dataRepository.startBooking(bookingId, params).collect { resource ->
                startedBookingPrivate.value = resource
            }
        }
    }

    companion object {
        private const val CONFIRMATION_ATTEMPTS = 5
        private const val CONFIRMATION_INTERVAL_MILLIS = 2000L
    }
}
