package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.messaging.MessageProtocol

/**
 * Callbacks that all share the name session and differ by parameter names and types, so Kotlin
 * callers choose one with named arguments, as StatusAppWritten does.
 */
interface SessionListener {
    fun session(session: Session, receiver: Car, didReceiveMessage: MessageProtocol, received: Boolean)
    fun session(session: Session, error: Error?, didFailToCreateSessionWithCar: Car)
    fun session(session: Session, didCreateSessionWithCar: Car)
    fun session(session: Session, didEndSessionWithCar: Car, error: Error?)
    fun session(session: Session, didReceiveMessage: ByteArray)
}
