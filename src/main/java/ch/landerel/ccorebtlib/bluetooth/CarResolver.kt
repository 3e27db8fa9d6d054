package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier

/**
 * Finds a car that is known but not connected.
 */
internal interface CarResolver {
    fun resolveDisconnectedCar(carIdentifier: CarIdentifier): Car?
}
