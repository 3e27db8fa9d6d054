package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.messaging.MessageProtocol

import java.util.Date

/**
 * Callbacks for a message sent to a car, with the time it was sent, and for raw data received from
 * a car.
 */
interface SessionHandlerListener {
    fun onSessionHandlerSentMessage(message: MessageProtocol, car: Car, date: Date)
    fun onSessionHandlerReceivedData(data: ByteArray, car: Car)
}
