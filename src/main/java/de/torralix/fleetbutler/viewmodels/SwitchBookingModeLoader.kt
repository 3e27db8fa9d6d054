/*
 * Does nothing unless the booking has a car with an id. Otherwise it posts an in-progress event,
 * then requests that car for the booking's window with the private flag flipped. Each result goes
 * to CreateSwitchBookingModeCollector, which posts the outcome.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking

import kotlinx.coroutines.CoroutineScope

// Loads the booking's car for the opposite booking mode and posts a SwitchBookingMode event with it.
class SwitchBookingModeLoader(private val booking: Booking, private val model: BookingViewModel) {

    suspend fun load(scope: CoroutineScope) {
        booking.car?.let { car ->
            car.id?.let { id ->
                model.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataInProgress(booking)))
                val params = Api.ParamsForGetCarBuilder()
                params.setFrom(booking.from)
                params.setUntil(booking.until)
                params.setIncludeUnavailableCars(true)
                // A null isPrivate counts as false, so such a booking asks for the car in private
                // mode.
                params.setIsPrivate(!(booking.isPrivate ?: false))
                val repository: DataRepository = model.dataRepository
                val flow = repository.getCar(id, params)
                // collect suspends until the flow completes, so load returns only after every
                // result has been handled.
                flow.collect(CreateSwitchBookingModeCollector(scope, model, booking))
            }
        }
    }

}
