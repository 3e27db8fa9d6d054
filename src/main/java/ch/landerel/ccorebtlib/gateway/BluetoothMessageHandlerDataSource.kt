package ch.landerel.ccorebtlib.gateway

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier

/**
 * Tells the BluetoothMessageHandler which cars can be reached.
 */
interface BluetoothMessageHandlerDataSource {
    fun visibleCar(car: CarIdentifier): Car?
    fun connectedCar(car: CarIdentifier): Car?
}
