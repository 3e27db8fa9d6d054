/*
 * Declares what a car asks of the library: connecting, disconnecting, resetting, requesting data,
 * performing actions and ending data subscriptions.
 */
package ch.landerel.ccorebtlib.interfaces

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.Interceptor
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Reservation
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier

/**
 * What a car asks of the library; the Interceptor implements it.
 */
internal interface CarActionHandler {
    fun connect(car: Car)
    fun disconnect(car: Car)
    fun reset(carIdentifier: CarIdentifier)
    fun requestCarData(data: Interceptor.CarData, car: Car)
    /**
     * The completion gives success and an optional error; FileUploader acts only when success is
     * false.
     */
    fun performAction(action: Interceptor.Action, car: Car, reservation: Reservation?, completion: (Boolean, CAppLibError?) -> Unit)
    fun disableCarDataSubscription(car: Car)
}
