/*
 * Links the Bluetooth session to the shared message queues for the downlink direction. Messages
 * taken from a car's downlink queue are checked and sent through the session handler. Data
 * received from a car is decrypted when needed, decoded and put on the uplink queue. The base
 * class drives sending: an enqueue calls processQueue, which checks checkDirectionPrecondition and
 * isConnectionReady, dequeues one message and hands it to processMessage. When a send completes,
 * observers are notified and the queue is processed again.
 */
package ch.landerel.ccorebtlib.gateway

import ch.landerel.ccorebtlib.bluetooth.CarResolver
import ch.landerel.ccorebtlib.bluetooth.SessionHandler
import ch.landerel.ccorebtlib.bluetooth.SessionHandlerListener
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.memdump.MemdumpHelper
import ch.landerel.ccorebtlib.messaging.MessageDecoder
import ch.landerel.ccorebtlib.messaging.MessageProtocol
import ch.landerel.ccorebtlib.messaging.MessageVehicleDataResponse
import ch.landerel.ccorebtlib.utils.Converter
import ch.landerel.ccorebtlib.utils.Logger
import java.util.Date

class BluetoothMessageHandler(
    sessionHandler: SessionHandler,
    queueManager: QueueManager) : SessionHandlerListener, MessageProcessor,
    MessageHandler(queueManager, QueueManager.Direction.DOWNLINK) {
    internal var dataSource: BluetoothMessageHandlerDataSource? = null

    internal var carResolver: CarResolver? = null

    private val sessionHandler = sessionHandler

    private val observers = mutableListOf<Observer>()

    /**
     * Until the processor and tester are registered, processNext treats every connection as not
     * ready and never dequeues. Making this object the session listener routes received data and
     * sent-message events back to it.
     */
    init {
        registerMessageProcessor(this::processMessage)
        registerConnectionTester(this::isConnectionReady)
        this.sessionHandler.listener = this
    }

    override fun checkDirectionPrecondition(car: CarIdentifier?): Boolean {
        if (car == null) {
            Logger.default?.warn(this.javaClass.simpleName, "Undefined car identifier.")

            return false
        }

        // A car passes if it is either visible or connected. A null dataSource yields neither, so
        // every downlink send is refused.
        val visibleCar = this.dataSource?.visibleCar(car)
        val isVisible = visibleCar != null

        val connectedCar = this.dataSource?.connectedCar(car)
        val isConnected = connectedCar != null

        if (!isVisible && !isConnected) {
            Logger.default?.warn(this.javaClass.simpleName, "Car is either not visible ($isVisible) or not connected ($isConnected).")

            return false
        }

        // A reachable but busy car is refused while its message is still in the queue. A later
        // pass, such as the one after a send completes, retries it.
        if (!this.sessionHandler.isIdle(car)) {
            Logger.default?.warn(this.javaClass.simpleName, "Car is not idle, can't send message at this time.")

            return false;
        }

        return true;
    }

    override fun isConnectionReady(car: CarIdentifier?): Boolean {
        if (car == null) {
            return false
        }

        // A connected car is used first, and the resolver is only asked about disconnected ones.
        // Without a resolver, only connected cars can be ready.
        val resolvedCar = this.sessionHandler.connectedCar(car) ?: this.carResolver?.resolveDisconnectedCar(car)

        if (resolvedCar == null) {
            return false
        }

        return this.sessionHandler.isCarReady(resolvedCar)
    }

    /**
     * Protocol Buffers & Encryption
     * --
     * Messages of the new protocol are encrypted with the shared secret
     * and get decrypted before they are decoded.
     */
    override fun onSessionHandlerReceivedData(data: ByteArray, car: Car) {
        // Only data flagged as the new protocol is decrypted with the per-car shared secret. If
        // decryption or decoding fails, the data is dropped with a warning and nothing is
        // enqueued.
        val isNewProtocol = MessageDecoder.isNewProtocol(data)
        val messageProtocol = if (isNewProtocol) {
            val sharedSecret = this.sessionHandler.sharedSecretKey(car)
            val decryptedData = this.messageCryptor.decrypt(data, sharedSecret)

            decryptedData?.let { this.messageDecoder.decodeMessage(it, car) } ?: run {
                Logger.default?.warn(this.javaClass.simpleName, "Could not decrypt and decode message.")

                return
            }
        } else {
            this.messageDecoder.decodeMessage(data, car) ?: run {
                Logger.default?.warn(this.javaClass.simpleName, "Couldn't decode message.")

                return
            }
        }

        // A vehicle data response carrying a public-key stream lets the session derive a shared
        // secret. The response is still enqueued uplink afterwards, like any other message.
        val messageVehicleDataResponse = messageProtocol as? MessageVehicleDataResponse

        if (messageVehicleDataResponse != null) {
            Logger.default?.debug(this.javaClass.simpleName, " * vehicle data: ${Converter.bytesToHex(messageVehicleDataResponse.vehicleData)}")
            val memdumpHelper = MemdumpHelper()

            if (!memdumpHelper.isEmpty(messageVehicleDataResponse.vehicleData)) {
                if (memdumpHelper.isStream(messageVehicleDataResponse.vehicleData, MemdumpHelper.Type.PUBLIC_KEY)) {
                    val publicKey = memdumpHelper.parsePublicKey(messageVehicleDataResponse.vehicleData)

                    if (publicKey != null) {
                        Logger.default?.debug(this.javaClass.simpleName, "Message handler grabbed the public key in order to create a shared secret")

                        this.sessionHandler.createSharedSecret(publicKey = publicKey, car = car)
                    }
                }
            }
        }

        // A null car puts the message on the single uplink queue, which is processed without
        // regard to car.
        this.messageQueue.enqueue(messageProtocol, null, QueueManager.Direction.UPLINK)
    }

    override fun onSessionHandlerSentMessage(message: MessageProtocol, car: Car, date: Date) {
        this.observers.forEach { observer ->
            observer.callback.messageHandler(this, message, date)
        }

        // The next queue pass starts here, so a waiting message goes out once the previous send
        // has finished.
        this.processQueue()
    }

    override fun processMessage(message: MessageProtocol, car: CarIdentifier?) {
        if (car == null) {
            Logger.default?.error(this.javaClass.simpleName, "Cannot process downlink message without a car. CarIdentifier is null.")

            return
        }

        val resolvedCar = this.sessionHandler.connectedCar(car) ?: this.carResolver?.resolveDisconnectedCar(car)

        if (resolvedCar == null) {
            Logger.default?.warn(this.javaClass.simpleName, "No car found for given car identifier: $car.")

            return
        }

        // A message that needs encryption is dropped, not requeued, when the session is unsecured,
        // because processNext has already dequeued it.
        if (message.requiresEncryption && !this.sessionHandler.isSecured(resolvedCar)) {
            Logger.default?.warn(this.javaClass.simpleName, "Message requires encryption but the session with car $car is not secured.")

            return
        }

        // Observers are told before the send is attempted, without a date. The dated callback
        // follows in onSessionHandlerSentMessage.
        this.observers.forEach { observer -> observer.callback.messageHandler(this, message) }

        this.sessionHandler.contactCar(resolvedCar, message)
    }

    internal fun registerObserver(observer: Observer) {
        this.observers.add(observer)
    }

    internal fun reset() {
        this.sessionHandler.reset()
    }

    data class Observer(val callback: BluetoothMessageHandlerObserverCallback)
}
