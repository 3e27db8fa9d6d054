/*
 * Turns each emitted car result into view-model events. A failure posts a loading error for the
 * booking. A result that carries a car posts a mode-switch event pairing the booking with that
 * car, then marks loading finished for the same booking.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class CreateSwitchBookingModeCollector(private val scope: CoroutineScope, private val model: BookingViewModel, private val booking: Booking): FlowCollector<RemoteResource<Car>> {

    override suspend fun emit(value: RemoteResource<Car>) {
        val error = if (value is RemoteResource.Failure) value.remoteError else null
        if (error != null) {
            model.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(booking,
                error
            )))
        } else {
            val dataValues = value.data
            dataValues?.let {
                // Unlike the booking collectors, this leaves the view model's stored booking
                // unchanged; the finished event also carries the booking passed in, not fetched
                // data.
                model.eventsPrivate.postValue(Event(BookingRowsEvent.SwitchBookingMode(booking, it)))
                model.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataFinished(booking)))
            }
        }
    }

}
