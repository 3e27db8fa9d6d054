/*
 * Receives a service car's sent flag or notification, as two overloads of serviceCar.
 */
package ch.landerel.ccorebtlib.interfaces

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.messaging.Notification

interface ServiceJobListener {
    fun serviceCar(car: Car, sent: Boolean)
    fun serviceCar(car: Car, notification: Notification)
}
