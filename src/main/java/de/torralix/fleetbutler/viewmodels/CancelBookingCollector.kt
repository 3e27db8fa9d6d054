/*
 * Turns each emitted booking result into view-model events. A failure posts a loading error tied
 * to the booking passed in. A result that carries a booking stores it in the view model first,
 * then announces it as updated and as finished loading.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler_sdk.models.Booking

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class CancelBookingCollector(private val scope: CoroutineScope, private val model: BookingViewModel, private val booking: Booking): FlowCollector<RemoteResource<Booking>> {

    override suspend fun emit(value: RemoteResource<Booking>) {
        // A Failure whose remoteError is null falls through to the data branch below.
        val error = if (value is RemoteResource.Failure) value.remoteError else null
        if (error != null) {
            model.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(booking,
                error
            )))
        } else {
            val dataValues = value.data
            // A non-failure result with null data posts nothing.
            dataValues?.let {
                model.updateInternalBooking(it)
                model.eventsPrivate.postValue(Event(BookingRowsEvent.BookingUpdated(it)))
                model.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataFinished(it)))
            }
        }
    }
}
