/*
 * Keeps one Session per Car and passes outgoing messages through a per-car buffer that holds one
 * pending message. contactCar buffers a message, then either starts a new session or flushes the
 * buffer. When a session reports it was created, the buffer is flushed again; messages go only to
 * IDLE sessions, and other sessions are restarted. Session callbacks are forwarded to the
 * SessionHandlerListener, with incoming data posted to the main thread. When a session ends, its
 * buffered message and its session entry are both dropped.
 */
package ch.landerel.ccorebtlib.bluetooth

import android.os.Handler
import android.os.Looper

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.entities.internal.RemotePublicKey
import ch.landerel.ccorebtlib.messaging.MessageProtocol
import ch.landerel.ccorebtlib.utils.Logger

import java.util.Date

class SessionHandler(private val bluetoothHandler: BluetoothHandler) : BluetoothHandlerListener, SessionListener {

    /**
     * Registering here means the BluetoothHandler holds a reference to this object from
     * construction on.
     */
    init {
        // Make sure to listen for state changes.
        bluetoothHandler.register(this)
    }

    // region - BluetoothHandlerListener

    override var bluetoothHandlerReceiverKey = -3

    /**
     * State updates are received but not acted on.
     */
    override fun bluetoothDidUpdateState(state: BluetoothHandler.State) {
    }

    // endregion

    // region - SessionListener

    override fun session(session: Session, receiver: Car, didReceiveMessage: MessageProtocol, received: Boolean) {
        Logger.default?.info(javaClass.simpleName, "Car: ${receiver} did receive the message: ${received}.")
        // The date is taken when this callback runs, not when the message was handed to the
        // session.
        listener?.onSessionHandlerSentMessage(didReceiveMessage, receiver, Date())
    }

    override fun session(session: Session, error: Error?, didFailToCreateSessionWithCar: Car) {
        Logger.default?.debug(javaClass.simpleName, "Did fail to create session with car ${didFailToCreateSessionWithCar}.")
    }

    override fun session(session: Session, didCreateSessionWithCar: Car) {
        Logger.default?.debug(javaClass.simpleName, "Did create session with car ${didCreateSessionWithCar}.")
        // Creating any one session flushes the whole buffer, so other cars' pending messages are
        // retried too.
        sendBufferedMessages()
    }

    override fun session(session: Session, didEndSessionWithCar: Car, error: Error?) {
        Logger.default?.debug(javaClass.simpleName, "Did end session with car ${didEndSessionWithCar}.")
        removeSessionForCar(didEndSessionWithCar)
    }

    override fun session(session: Session, didReceiveMessage: ByteArray) {
        // Posting to the main looper makes the listener run on the main thread, whichever thread
        // the session calls from.
        Handler(Looper.getMainLooper()).post {
            Logger.default?.info(javaClass.simpleName, "Received new message: ${didReceiveMessage.size} Bytes.")
            listener?.onSessionHandlerReceivedData(didReceiveMessage, session.car)
        }
    }

    // endregion

    // region - Private

    private var sessions: MutableList<Session> = mutableListOf()
    /**
     * Keyed by Car, so each car has at most one pending message; isCarReady refuses new messages
     * while an entry exists.
     */
    internal var messageBuffer = hashMapOf<Car, MessageProtocol>()

    private fun sendBufferedMessages() {
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        val iterator = messageBuffer.entries.iterator()
        while (iterator.hasNext()) {
            val (car, message) = iterator.next()
            val session = sessions.firstOrNull { it.car == car }

            if (session == null) {
                Logger.default?.warn(javaClass.simpleName, "Session does not exist for car ${car}.")
                continue
            }
            // The entry stays buffered, so the message goes out on a later flush once the
            // restarted session reports creation.
            if (session.state != Session.State.IDLE) {
                Logger.default?.warn(javaClass.simpleName, "Session not ready for car ${car} (${session.state}). Starting again ...")
                session.start()
                continue
            }
            // Remove the (past) message immediately
            iterator.remove()
            // The entry is removed before sending, so a failed send is not retried; the failure
            // branch only stops the session.
            session.sendMessage(message) { result ->
                if (result.isSuccess) {
                    Logger.default?.info(javaClass.simpleName, "Did send message.")
                } else if (result.isFailure) {
                    // Something went wrong sending the data, end the session.
                    session.stop()
                    Logger.default?.error(javaClass.simpleName, "Send message error: ${result.exceptionOrNull()?.localizedMessage}.")
                }
            }
        }
    }

    // endregion

    // region - Public

    internal var listener: SessionHandlerListener? = null

    internal fun connectedCar(car: CarIdentifier): Car? {
        val session = sessions.firstOrNull { it.car.carIdentifier == car && it.connection.isConnected() }
        return session?.car
    }

    internal fun connectedCars(): List<Car> {
        return sessions.filter { it.connection.isConnected() }.map { it.car }
    }

    internal fun contactCar(car: Car, message: MessageProtocol) {
        // A busy car makes the call return silently, and the caller gets no signal that the
        // message was dropped.
        if (!isCarReady(car)) {
            return
        }
        messageBuffer.put(car, message)

        val session = sessions.firstOrNull { it.car == car }
        // For a new session the buffered message is sent later, from the session-created callback.
        if (session == null) {
            createSessionForCar(car)
        } else {
            sendBufferedMessages()
        }
    }

    internal fun createSessionForCar(car: Car) {
        Logger.default?.debug(javaClass.simpleName, "Create session for car ${car}.")
        val session = Session(car, bluetoothHandler)
        session.listener = this
        // The session is added before start, so callbacks fired during start can find it in the
        // list.
        sessions.add(session)
        session.start()
    }

    internal fun createSharedSecret(publicKey: RemotePublicKey, car: Car) {
        val session = sessions.firstOrNull { it.car == car }
        val encryption = session?.encryption

        if (encryption == null) {
            Logger.default?.warn(javaClass.simpleName, "Unable to find key exchange for car ${car.carIdentifier}")
        } else {
            Logger.default?.info(javaClass.simpleName, "Creating shared secret key for car ${car.carIdentifier}")
            encryption.createSharedSecret(publicKey.x, publicKey.y)
        }
    }

    internal fun disconnectCar(car: Car) {
        disconnectVehicle(car.carIdentifier)
    }

    internal fun disconnectVehicle(carIdentifier: CarIdentifier?) {
        // A null identifier matches only a session whose car identifier is also null.
        val session = sessions.firstOrNull { it.car.carIdentifier == carIdentifier }
        session?.stop()
    }

    internal fun isCarReady(car: Car): Boolean {
        // Avoid sending another message while there is an active message in the buffer.
        if (messageBuffer.keys.contains(car)) {
            return false
        }
        val session = sessions.firstOrNull { it.car == car }
        // With no session yet this returns true, so contactCar can go on to create one.
        return session?.ready ?: true
    }

    internal fun isIdle(carIdentifier: CarIdentifier): Boolean {
        // Buffered values are non-null MessageProtocol, so a car with a buffered entry yields
        // false; a car with no entry yields true.
        if (messageBuffer.keys.map { it.carIdentifier }.contains(carIdentifier)) {
            val car = messageBuffer.keys.first { it.carIdentifier == carIdentifier }
            return messageBuffer[car] == null
        }
        return true
    }

    internal fun isSecured(car: Car): Boolean {
        return sharedSecretKey(car) != null
    }

    internal fun removeSessionForCar(car: Car) {
        Logger.default?.debug(javaClass.simpleName, "Remove session for car ${car}.")

        // Dropping the buffered message stops later flushes from looking for this car's removed
        // session.
        messageBuffer.remove(car)
        sessions.removeAll { it.car == car }
    }

    internal fun reset() {
        // This only stops sessions; each one is taken out of the list later by the session-ended
        // callback.
        for (session in sessions) {
            disconnectCar(session.car)
        }
    }

    internal fun sharedSecretKey(car: Car): ByteArray? {
        val session = sessions.firstOrNull { it.car == car }
        // Returns null if there is no session, no encryption, or no secret created yet; isSecured
        // relies on this.
        return session?.encryption?.sharedSecret
    }

    // endregion
}
