package ch.landerel.ccorebtlib.gateway

import ch.landerel.ccorebtlib.messaging.MessageProtocol

import java.util.Date

interface BluetoothMessageHandlerObserverCallback {
    /** The car has confirmed the message. */
    fun messageHandler(handler: BluetoothMessageHandler, didSendMessage: MessageProtocol, date: Date)

    /** The message is about to be sent. */
    fun messageHandler(handler: BluetoothMessageHandler, willSendMessage: MessageProtocol)
}
