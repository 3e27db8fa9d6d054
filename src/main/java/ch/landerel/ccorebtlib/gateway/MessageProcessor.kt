/*
 * Lets a MessageHandler pass on each dequeued message and ask whether a car's connection is ready;
 * the car may be null.
 */
package ch.landerel.ccorebtlib.gateway

import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.messaging.MessageProtocol

/**
 * Processes the messages a MessageHandler dequeues.
 */
interface MessageProcessor {
    fun processMessage(message: MessageProtocol, car: CarIdentifier?)
    fun isConnectionReady(car: CarIdentifier?): Boolean
}
