package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.internal.GroupPayloadGenerator
import ch.landerel.ccorebtlib.messaging.MessageCrypto
import ch.landerel.ccorebtlib.messaging.MessageProtocol
import ch.landerel.ccorebtlib.messaging.MessageVehicleData
import ch.landerel.ccorebtlib.utils.Converter
import ch.landerel.ccorebtlib.utils.Logger

import com.welie.blessed.HciStatus

import java.util.Timer
import java.util.TimerTask

import kotlin.random.Random

/**
 * One Session instance should only ever be connected to one car, it is meant to be disposed once the user disconnects
 * or is no longer in range of that car.
 *
 * @param car The car this session should be connected to.
 */
class Session(internal val car: Car, private val bluetoothHandler: BluetoothHandler) : ConnectionHandlerListener {

    internal var listener: SessionListener? = null
    internal var state: State = State.OFF
        set(value) {
            // Mirrors the state onto the car: CONNECTING and CREATING both show as CONNECTING,
            // IDLE and ACTIVE both as CONNECTED.
            field = value
            when (value) {
                State.OFF -> car.state = Car.ConnectionState.DISCONNECTED
                State.CONNECTING -> car.state = Car.ConnectionState.CONNECTING
                State.CREATING -> car.state = Car.ConnectionState.CONNECTING
                State.IDLE -> car.state = Car.ConnectionState.CONNECTED
                State.ACTIVE -> car.state = Car.ConnectionState.CONNECTED
                State.DISMANTLE -> car.state = Car.ConnectionState.DISCONNECTING
                State.FAILURE -> car.state = Car.ConnectionState.DISCONNECTED_UNEXPECTED
            }
        }

    internal var connection: ConnectionHandler
    private var pendingResult: ((Result<Boolean>) -> Unit)? = null
    internal var ccoreStatusReady: Boolean = false
    internal var commandFromVehicleReady: Boolean = false
    internal var commandToVehicleReady: Boolean = false
    private var timeoutTimer: Timer? = null
    internal var encryption: SessionEncryption
    internal var isChipIdSent: Boolean = false

    /**
     * Holds the message that is currently being sent, so that it may be passed to the SessionListener once the sending is complete.
     */
    internal var sendMessage: MessageProtocol? = null

	init {
        // A car without a vehicleId is connected with id 0.
        connection = ConnectionHandler(bluetoothHandler, car.vehicleId ?: 0)
        encryption = SessionEncryption(car)
        connection.listener = this
    }

    /**
     * Determines whether this session is either off or idle, meaning no message is currently being sent.
     */
    internal val ready: Boolean
        get() {
            return state in arrayOf(State.OFF, State.IDLE)
        }


    /**
     * Cancels the current timeout timer if present. This should be called once a pending message has been sent to the car.
     */
    private fun cancelTimeout() {
        timeoutTimer?.cancel()
        timeoutTimer = null
    }

    /**
     * Flags the app status as ready once the CCoreBT status and both command ready flags have been read.
     * Invoked by the read callbacks started in [didConnect].
     */
    internal fun completeSession() {
        // Each of the three read callbacks calls this, so STATUS_APP is written once the last read
        // arrives, whatever order they complete in.
        if (ccoreStatusReady && commandToVehicleReady && commandFromVehicleReady) {
            connection.writeValue(byteArrayOf(0), BLEConfig.CCoreUUID.STATUS_APP, StatusAppWritten(this))
        }
    }

    /**
     * Passes a message read from the car to the listener and returns the session to idle,
     * unless a sent message still awaits confirmation.
     */
    @Synchronized
    private fun readMessageCompletion(data: ByteArray?) {
        if (pendingResult == null) {
            state = State.IDLE
            cancelTimeout()
        }
        if (data == null) {
            Logger.default?.error(TAG, "Did read an empty data, shouldn't be empty.")
        } else {
            listener?.session(this, data)
        }
    }

	// #region Connection
	override fun didConnect(car: Car) {
		Logger.default?.info(TAG, "Connection did connect to car ${car}.")

		// Check if car is ready
        state = State.CREATING
		// The three reads run independently; CREATING lasts until the app status is written, and
		// messages are refused meanwhile.
		connection.readValueForAddress(BLEConfig.CCoreUUID.STATUS_CCORE_BT, CCoreStatusRead(this))
        connection.readValueForAddress(BLEConfig.CCoreUUID.COMMAND_TO_VEHICLE_READY, CommandToVehicleReadyRead(this))
        connection.readValueForAddress(BLEConfig.CCoreUUID.COMMAND_FROM_VEHICLE_READY, CommandFromVehicleReadyRead(this))
	}

	override fun willConnect(car: Car) {
		Logger.default?.info(TAG, "Connection will connect to car $car.")
        state = State.CONNECTING
	}

    @Synchronized
    override fun didDisconnect(car: Car, status: HciStatus) {
        Logger.default?.info(TAG, "Connection did disconnect from car $car.")
        cancelTimeout()
        val result = pendingResult
        pendingResult = null
        // Only HciStatus.SUCCESS counts as a clean disconnect; any other status gives FAILURE,
        // which marks the car DISCONNECTED_UNEXPECTED.
        state = if (status == HciStatus.SUCCESS) State.OFF else State.FAILURE
        result?.invoke(Result.failure(SessionError.KReceiverRejectedException())) // Delivery not confirmed
        listener?.session(this, car, null)
        // The listener is told before the connection is shut down.
        connection.shutdown()
    }

    override fun willDisconnect(car: Car) {
        Logger.default?.info(TAG, "Connection will disconnect from car $car.")
        state = State.DISMANTLE
    }

	@Synchronized
	override fun didReceiveData(data: ByteArray?, address: BLEConfig.CCoreUUID) {
		when (address) {
            BLEConfig.CCoreUUID.COMMAND_TO_VEHICLE_READY -> {
                Logger.default?.info(TAG, "Message has arrived at the car: ${Converter.bytesToHex(data)}.")
                // Stops the timer first, so it cannot report a timeout after this confirmation.
                cancelTimeout()
                if (data == null) {
                    Logger.default?.error(
                        TAG,
                        "Something is wrong with the CCoreBT, it does not confirm the sent message."
                    )
                    sendMessage?.let { message ->
                        listener?.session(this, car, message, false)
                        sendMessage = null
                    }
                    state = State.IDLE
                    // On this path the listener hears of the failure before the pending result
                    // does; on the success path the order is reversed.
                    val result = pendingResult
                    pendingResult = null
                    result?.invoke(Result.failure(SessionError.KReceiverRejectedException())) // Delivery not confirmed
                } else {
                    // Any value other than a single 0 is only logged; delivery is still reported
                    // as successful.
                    if (!data.contentEquals(byteArrayOf(0))) {
                        Logger.default?.warn(TAG, "Received non-confirming flag.")
                    }
                    state = State.IDLE
                    val result = pendingResult
                    pendingResult = null
                    val sent = sendMessage
                    sendMessage = null
                    result?.invoke(Result.success(true))
                    sent?.let { message ->
                        listener?.session(this, car, message, true)
                    }
                }
            }

			BLEConfig.CCoreUUID.COMMAND_FROM_VEHICLE_READY -> {
				Logger.default?.debug(TAG, "Should handle new message from car $address.")
				// A message from the car is read even when not IDLE, and the state is forced to
				// ACTIVE.
				if (state != State.IDLE) {
					Logger.default?.warn(TAG, "Follow up #173: State is not IDLE while trying to read message.")
				}
				state = State.ACTIVE
				connection.readValueForAddress(BLEConfig.CCoreUUID.COMMAND_FROM_VEHICLE) { message ->
					readMessageCompletion(message)
				}
				// Resets the car's ready flag to 0; this is not an outgoing message, so
				// car.messageHasBeenSent is not called.
				writeMessage(BLEConfig.CCoreUUID.COMMAND_FROM_VEHICLE_READY, byteArrayOf(0), skipCarNotification = true)
			}
			else -> Logger.default?.error("Session", "Cannot handle address $address.")
		}
	}
	// #endregion


    // #region Sending Message
    /**
     * Sends a message to the car. This first serialises, optionally encrypts and encodes the message, writes the package to the car and finally waits for the acknowledgement.
     * Invokes the closure with an error if there is already another message pending, if the session is not idle, or a timeout has occured.
     */
    @Synchronized
    internal fun sendMessage(message: MessageProtocol, result: ((Result<Boolean>) -> Unit)?) {
        // Only one message may await confirmation; a second send fails at once without touching
        // the first.
        if (pendingResult != null) {
            result?.invoke(Result.failure(SessionError.KSendMessagePendingException()))
            return
        }
        if (state != State.IDLE) {
            result?.invoke(Result.failure(SessionError.KSessionNotReadyException()))
            return
        }

        if (message is MessageVehicleData) {
            // The chip id is appended at most once per session, to the first vehicle data message
            // sent to a car that omits sensitive data.
            if (!isChipIdSent && car.capabilities.omitsSensitiveData) {
                message.appendSendGroup(GroupPayloadGenerator().chipId(bluetoothHandler.context))
                isChipIdSent = true
            }
            // Until a shared secret exists, every vehicle data message offers our public key and
            // requests the car's.
            if (encryption.requiresEncryption &&
                !encryption.isEncrypted &&
                encryption.canCreateSharedSecret) {
                message.appendSendGroup(GroupPayloadGenerator().publicKey(encryption.publicKey))
                message.appendRequestGroup(MessageVehicleData.DataGroup.PUBLIC_KEY)
            }
        }

        // Stored before the timer starts and the writes begin, so the timeout and confirmation
        // handlers can find them.
        sendMessage = message
        pendingResult = result
        state = State.ACTIVE

        // start the delivery timeout timer
        val timer = Timer("SessionTimeoutTimer ${Random.nextInt()}", false)
        timeoutTimer = timer
        // After DELIVERY_TIMEOUT_IN_MILLI (3000 ms) without a confirmation, the session returns to
        // IDLE and the pending result fails with a timeout. sendMessage is kept and the listener
        // is not called.
        timer.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@Session) {
                    // A timer cancelled while this task waited for the lock no longer applies.
                    if (timeoutTimer !== timer) return
                    Logger.default?.error("KSession", "Session timed out.")
                    state = State.IDLE
                    cancelTimeout()
                    val pending = pendingResult
                    pendingResult = null
                    pending?.invoke(Result.failure(SessionError.KSessionTimeoutException())) // Session timed out
                }
            }
        }, DELIVERY_TIMEOUT_IN_MILLI)

        // sharedSecret stays null until the key exchange has completed.
        val serialData = MessageCrypto.encrypt(message, encryption.sharedSecret)
        // Write message to command to vehicle and flag it as ready
        writeMessage(BLEConfig.CCoreUUID.COMMAND_TO_VEHICLE, serialData, skipCarNotification = false)
        writeMessage(BLEConfig.CCoreUUID.COMMAND_TO_VEHICLE_READY, byteArrayOf(1), skipCarNotification = true)

    }
    // #endregion

    // #region State
    enum class State {
        /// The session has been shut down
        OFF,
        /// The Session is in the process of establishing a connection to the car
        CONNECTING,
        /// The Session is in the process of creating the secure endpoint for this session, messages are blocked at this point
        CREATING,
        /// The Session is ready for new messages to either be sent or received
        IDLE,
        /// The Session is sending a message and waiting for a response or a timeout
        ACTIVE,
        /// The Session is in the process of shutting down
        DISMANTLE,
        /// The Session has failed
        FAILURE
    }
    // #endregion

	companion object {
		private const val TAG = "Session"
		private const val DELIVERY_TIMEOUT_IN_MILLI: Long = 3000
	}

	internal fun start() {
		connection.connect(car)
	}

	internal fun stop() {
		connection.disconnect()
	}

    fun writeMessage(address: BLEConfig.CCoreUUID, value: ByteArray, skipCarNotification: Boolean) {
        connection.writeValue(value, address) { msg ->
            if (msg == null) {
                Logger.default?.debug(this.javaClass.simpleName, "Did write: null.")
            } else {
                Logger.default?.debug(this.javaClass.simpleName, "Did write: ${Converter.bytesToHex(msg)}.")
            }
            if (!skipCarNotification) {
                car.messageHasBeenSent(msg != null)
            }
        }
    }
}
