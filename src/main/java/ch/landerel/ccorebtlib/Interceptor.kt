package ch.landerel.ccorebtlib

import android.content.Context

import ch.landerel.ccorebtlib.bluetooth.SessionHandler
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Reservation
import ch.landerel.ccorebtlib.entities.User
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.gateway.MessageHandler
import ch.landerel.ccorebtlib.gateway.QueueManager
import ch.landerel.ccorebtlib.interfaces.CarActionHandler
import ch.landerel.ccorebtlib.memdump.MemdumpHelper
import ch.landerel.ccorebtlib.messaging.CommandEndReservationResponse
import ch.landerel.ccorebtlib.messaging.CommandLoginResponse
import ch.landerel.ccorebtlib.messaging.CommandLogoutResponse
import ch.landerel.ccorebtlib.messaging.MessageDataTransfer
import ch.landerel.ccorebtlib.messaging.MessageHeader
import ch.landerel.ccorebtlib.messaging.MessageNotification
import ch.landerel.ccorebtlib.messaging.MessageProtocol
import ch.landerel.ccorebtlib.messaging.MessageRaw
import ch.landerel.ccorebtlib.messaging.MessageRemoteFunction
import ch.landerel.ccorebtlib.messaging.MessageRemoteFunctionAnswer
import ch.landerel.ccorebtlib.messaging.MessageType
import ch.landerel.ccorebtlib.messaging.MessageVehicleData
import ch.landerel.ccorebtlib.messaging.MessageVehicleDataResponse
import ch.landerel.ccorebtlib.messaging.StartFileTransferResponse
import ch.landerel.ccorebtlib.storage.DatabaseHandler
import ch.landerel.ccorebtlib.storage.clearLastUsedReservations
import ch.landerel.ccorebtlib.utils.Converter
import ch.landerel.ccorebtlib.utils.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.random.Random

/**
 * Turns what a car is asked into messages on its downlink queue, and consumes the uplink queue:
 * it matches the car's answers to the requests by their request id and hands the results to the
 * car as a CarSubscriber.
 *
 * Commands that need encryption wait until the session has a shared secret; a vehicle data request
 * without groups is sent first, which the session extends by the key exchange.
 */
internal class Interceptor(
    queueManager: QueueManager,
    private val databaseHandler: DatabaseHandler,
    private val sessionHandler: SessionHandler,
    private val context: Context
) : MessageHandler(queueManager, QueueManager.Direction.UPLINK), CarActionHandler {

    enum class Action {
        LOGIN,
        LOGOUT,
        END_RESERVATION,
        START_FILE_TRANSFER
    }

    enum class CarData {
        DEVICE_STATE,
        PIN,
        DASHBOARD,
        GPS,
        VEHICLE_STATE,
        FUEL_CARDS,
        DASHBOARD_AND_FUEL_CARDS_AND_VEHICLE_USAGE,
        RECOVER
    }

    private class PendingAction(val action: Action, val car: Car, val reservation: Reservation?, val completion: (Boolean, CAppLibError?) -> Unit)

    /**
     * A null data marks the request that only carries the key exchange.
     */
    private class PendingRequest(val data: CarData?, val car: Car)

    private val pendingActions = HashMap<Int, PendingAction>()
    private val pendingRequests = HashMap<Int, PendingRequest>()
    private val awaitingSecret = HashMap<CarIdentifier, MutableList<MessageProtocol>>()
    private val subscribedCars = HashSet<CarIdentifier>()
    private val cars = HashMap<CarIdentifier, Car>()
    private var nextIndex = 0
    private var nextRequestId = Random.nextInt()
    private val memdumpHelper = MemdumpHelper()

    init {
        registerMessageProcessor(this::processUplinkMessage)
        // Uplink messages need no connection; they have already arrived.
        registerConnectionTester { true }
    }

    // region CarActionHandler

    override fun connect(car: Car) {
        val carIdentifier = remember(car) ?: return
        if (sessionHandler.connectedCar(carIdentifier) == null && sessionHandler.isCarReady(car)) {
            sessionHandler.createSessionForCar(car)
        }
    }

    override fun disconnect(car: Car) {
        car.carIdentifier?.let { drop(it) }
        sessionHandler.disconnectCar(car)
    }

    override fun reset(carIdentifier: CarIdentifier) {
        drop(carIdentifier)
        subscribedCars.remove(carIdentifier)
    }

    override fun requestCarData(data: CarData, car: Car) {
        val carIdentifier = remember(car) ?: run {
            car.car(CarIdentifier(0, 0), CAppLibError.INTERNAL_LIBRARY_ERROR)
            return
        }
        val groups = when (data) {
            CarData.DEVICE_STATE, CarData.RECOVER -> listOf(MessageVehicleData.DataGroup.DEVICE_STATE)
            CarData.PIN, CarData.FUEL_CARDS -> listOf(MessageVehicleData.DataGroup.ACCESSORIES)
            CarData.DASHBOARD -> listOf(MessageVehicleData.DataGroup.DASHBOARD, MessageVehicleData.DataGroup.ACCESSORIES_AND_STATES)
            CarData.GPS -> listOf(MessageVehicleData.DataGroup.GPS_DATA)
            CarData.VEHICLE_STATE -> listOf(MessageVehicleData.DataGroup.VEHICLE_STATE)
            CarData.DASHBOARD_AND_FUEL_CARDS_AND_VEHICLE_USAGE -> listOf(
                MessageVehicleData.DataGroup.DASHBOARD,
                MessageVehicleData.DataGroup.ACCESSORIES_AND_STATES,
                MessageVehicleData.DataGroup.VEHICLE_USAGE
            )
        }
        if (data == CarData.DASHBOARD || data == CarData.DASHBOARD_AND_FUEL_CARDS_AND_VEHICLE_USAGE) {
            subscribedCars.add(carIdentifier)
        }
        sendVehicleDataRequest(car, carIdentifier, data, groups)
    }

    override fun performAction(action: Action, car: Car, reservation: Reservation?, completion: (Boolean, CAppLibError?) -> Unit) {
        val carIdentifier = remember(car) ?: run {
            completion(false, CAppLibError.INTERNAL_LIBRARY_ERROR)
            return
        }
        val requestId = nextRequestId++
        pendingActions[requestId] = PendingAction(action, car, reservation, completion)

        val encrypted = car.capabilities.encryptionKeyExchange
        val message = when (action) {
            Action.LOGIN -> MessageRemoteFunction(header(car, MessageType.REMOTE_FUNCTION), Converter.intToBytes(requestId),
                MessageRemoteFunction.Function.LOGIN, loginParameters(reservation), encrypted)
            Action.LOGOUT -> MessageRemoteFunction(header(car, MessageType.REMOTE_FUNCTION), Converter.intToBytes(requestId),
                MessageRemoteFunction.Function.LOGOUT, ByteArray(0), encrypted)
            Action.END_RESERVATION -> MessageRemoteFunction(header(car, MessageType.REMOTE_FUNCTION), Converter.intToBytes(requestId),
                MessageRemoteFunction.Function.END_RES, Converter.intToBytes(reservation?.identifier ?: 0), encrypted)
            Action.START_FILE_TRANSFER -> MessageRaw(StartFileTransferResponse.request(header(car, MessageType.START_FILE_TRANSFER), Converter.intToBytes(requestId)))
        }

        if (message.requiresEncryption && !sessionHandler.isSecured(car)) {
            Logger.default?.info(TAG, "$action for $carIdentifier waits for the key exchange.")
            awaitingSecret.getOrPut(carIdentifier) { mutableListOf() }.add(message)
            if (pendingRequests.values.none { it.data == null && it.car === car }) {
                sendVehicleDataRequest(car, carIdentifier, null, emptyList())
            }
            return
        }
        messageQueue.enqueue(message, carIdentifier, QueueManager.Direction.DOWNLINK)
    }

    override fun disableCarDataSubscription(car: Car) {
        car.carIdentifier?.let { subscribedCars.remove(it) }
    }

    // endregion

    // region Uplink

    private fun processUplinkMessage(message: MessageProtocol, carIdentifier: CarIdentifier?) {
        when (message) {
            is MessageRemoteFunctionAnswer -> handleCommandAnswer(message)
            is MessageVehicleDataResponse -> handleVehicleData(message)
            is StartFileTransferResponse -> handleStartFileTransfer(message)
            is MessageDataTransfer -> message.car.carIdentifier?.let { message.car.onUpdateFileTransfer(it, message.dataTransfer) }
            is MessageNotification -> handleNotification(message)
            else -> Logger.default?.warn(TAG, "Ignoring uplink message of type ${message.header?.protocolType}.")
        }
        // One message is processed per enqueue; catch up with any that arrived meanwhile.
        if (messageQueue.queueLength(null, QueueManager.Direction.UPLINK) > 0) {
            processQueue()
        }
    }

    private fun handleCommandAnswer(answer: MessageRemoteFunctionAnswer) {
        val requestId = answer.requestId?.let { Converter.bytesToInt(it) }
        val pending = requestId?.let { pendingActions.remove(it) } ?: run {
            Logger.default?.warn(TAG, "Answer without a pending request: $answer")
            return
        }
        if (answer.parameters == null) {
            pending.completion(false, failure(pending.action))
            return
        }
        val (success, error) = when (val response = messageDecoder.decodeCommandAnswer(answer)) {
            is CommandLoginResponse -> when (response.result) {
                CommandLoginResponse.Result.SUCCESS -> Pair(true, null)
                CommandLoginResponse.Result.ALREADY_LOGGED_IN -> Pair(true, CAppLibError.ALREADY_LOGGED_IN)
                CommandLoginResponse.Result.NO_LOGIN_IGNITION_ON -> Pair(false, CAppLibError.NO_LOGIN_ENGINE_ON)
                else -> Pair(false, CAppLibError.LOGIN_FAILED)
            }
            is CommandLogoutResponse -> when (response.result) {
                CommandLogoutResponse.Result.SUCCESS -> Pair(true, null)
                CommandLogoutResponse.Result.ALREADY_LOGGED_OUT -> Pair(true, CAppLibError.ALREADY_LOGGED_OUT)
                CommandLogoutResponse.Result.NO_LOGOUT_ENGINE_ON -> Pair(false, CAppLibError.NO_LOGOUT_ENGINE_ON)
                CommandLogoutResponse.Result.LOCK_WITH_KEY -> Pair(false, CAppLibError.NO_LOGOUT_KEY_REMOVED_AT_LEAST_ONCE)
                CommandLogoutResponse.Result.NO_LOGOUT_KEY_NOT_IN_CAR -> Pair(false, CAppLibError.KEY_NOT_IN_CAR)
                CommandLogoutResponse.Result.NO_LOGOUT_NO_CHARGE_CABLE -> Pair(false, CAppLibError.CHARGE_CABLE_UNPLUGGED)
                CommandLogoutResponse.Result.NO_LOGOUT_BLOCKED_BY_OTHER_OPERATION -> Pair(false, CAppLibError.BLOCKED_BY_OTHER_OPERATION)
                else -> Pair(false, CAppLibError.LOGOUT_FAILED)
            }
            is CommandEndReservationResponse -> when (response.result) {
                CommandEndReservationResponse.Result.SUCCESS -> Pair(true, null)
                CommandEndReservationResponse.Result.ALREADY_ENDED,
                CommandEndReservationResponse.Result.RES_ALREADY_ENDED -> Pair(true, CAppLibError.ALREADY_ENDED_RESERVATION)
                CommandEndReservationResponse.Result.KEY_NOT_IN_CAR -> Pair(false, CAppLibError.KEY_NOT_IN_CAR)
                CommandEndReservationResponse.Result.NO_RES_END_ENGINE_ON,
                CommandEndReservationResponse.Result.NO_RES_END_DURING_TRIP -> Pair(false, CAppLibError.NO_LOGOUT_ENGINE_ON)
                CommandEndReservationResponse.Result.NO_RES_END_NO_CHARGE_CABLE -> Pair(false, CAppLibError.CHARGE_CABLE_UNPLUGGED)
                CommandEndReservationResponse.Result.NO_RES_END_FUEL_CARD_1_MISSING -> Pair(false, CAppLibError.FUEL_CARD_1_MISSING)
                CommandEndReservationResponse.Result.NO_RES_END_FUEL_CARD_2_MISSING -> Pair(false, CAppLibError.FUEL_CARD_2_MISSING)
                CommandEndReservationResponse.Result.NO_RES_END_FUEL_CARD_3_MISSING -> Pair(false, CAppLibError.FUEL_CARD_3_MISSING)
                CommandEndReservationResponse.Result.NO_RES_END_BLOCKED_BY_OTHER_OPERATION -> Pair(false, CAppLibError.BLOCKED_BY_OTHER_OPERATION)
                else -> Pair(false, CAppLibError.END_RESERVATION_FAILED)
            }
            else -> Pair(false, failure(pending.action))
        }
        Logger.default?.info(TAG, "${pending.action} answered: success $success, error $error.")

        if (success) {
            pending.reservation?.let { reservation ->
                when (pending.action) {
                    Action.LOGIN -> CoroutineScope(Dispatchers.IO).launch {
                        databaseHandler.markLastUsed(reservation.identifier)
                        databaseHandler.clearLastUsedReservations(reservation.identifier)
                    }
                    Action.END_RESERVATION -> databaseHandler.removeReservation(reservation.identifier)
                    else -> {}
                }
            }
        }
        pending.completion(success, error)
    }

    private fun handleVehicleData(response: MessageVehicleDataResponse) {
        val pending = response.requestId?.let { pendingRequests.remove(Converter.bytesToInt(it)) }
        val car = pending?.car ?: carFor(response.header) ?: return
        val carIdentifier = car.carIdentifier ?: return
        if (pending != null && pending.data == null && !sessionHandler.isSecured(car)) {
            // The key exchange failed: the actions parked for it end as with a car out of reach.
            Logger.default?.warn(TAG, "Key exchange with $carIdentifier failed.")
            awaitingSecret.remove(carIdentifier)?.forEach { message ->
                (message as? MessageRemoteFunction)?.let { pendingActions.remove(Converter.bytesToInt(it.requestId)) }
                    ?.completion?.invoke(false, CAppLibError.CONNECTION_LOST)
            }
            return
        }
        if (sessionHandler.isSecured(car)) {
            awaitingSecret.remove(carIdentifier)?.forEach { messageQueue.enqueue(it, carIdentifier, QueueManager.Direction.DOWNLINK) }
        }
        val data = response.vehicleData ?: run {
            if (pending?.data != null) car.car(carIdentifier, CAppLibError.DATA_UNAVAILABLE_BY_CAR)
            return
        }

        if (pending != null && pending.data == null) {
            return
        }

        val missing = CAppLibError.DATA_UNAVAILABLE_BY_CAR
        when (pending?.data) {
            CarData.DEVICE_STATE, CarData.RECOVER ->
                memdumpHelper.parseDeviceState(data)?.let { car.car(carIdentifier, it) } ?: car.car(carIdentifier, missing)
            CarData.PIN ->
                memdumpHelper.parseAccessories(data)?.let { car.car(carIdentifier, it) } ?: car.car(carIdentifier, missing)
            CarData.FUEL_CARDS ->
                car.car(carIdentifier, (memdumpHelper.parseAccessoriesWithPin(data) ?: 0) > 0)
            CarData.GPS ->
                memdumpHelper.parseGPSData(data)?.let { car.car(carIdentifier, it) } ?: car.car(carIdentifier, missing)
            CarData.VEHICLE_STATE ->
                memdumpHelper.parseVehicleState(data)?.let { car.car(carIdentifier, it) } ?: car.car(carIdentifier, missing)
            CarData.DASHBOARD ->
                memdumpHelper.parseDashboard(data)?.let { car.car(carIdentifier, it) } ?: car.car(carIdentifier, missing)
            CarData.DASHBOARD_AND_FUEL_CARDS_AND_VEHICLE_USAGE -> {
                car.car(carIdentifier, (memdumpHelper.parseAccessoriesWithPin(data) ?: 0) > 0)
                memdumpHelper.parseVehicleUsage(data)?.let { car.car(carIdentifier, it) }
                memdumpHelper.parseDashboard(data)?.let { car.car(carIdentifier, it) } ?: car.car(carIdentifier, missing)
            }
            null -> {
                // Data the car pushes on its own reaches the car only while it is subscribed.
                if (carIdentifier in subscribedCars) {
                    memdumpHelper.parseVehicleUsage(data)?.let { car.car(carIdentifier, it) }
                    memdumpHelper.parseDashboard(data)?.let { car.car(carIdentifier, it) }
                }
            }
        }
    }

    private fun handleStartFileTransfer(response: StartFileTransferResponse) {
        val pending = response.requestId?.let { pendingActions.remove(Converter.bytesToInt(it)) }
        val car = pending?.car ?: carFor(response.header) ?: return
        val ok = response.status == 0
        pending?.completion?.invoke(ok, if (ok) null else CAppLibError.DATA_UNAVAILABLE_BY_CAR)
        car.carIdentifier?.let { car.onStartFileTransfer(it, response.numberOfFiles, response.status) }
    }

    private fun handleNotification(message: MessageNotification) {
        val notification = message.notification ?: return
        val car = carFor(message.header) ?: return
        val carIdentifier = car.carIdentifier ?: return
        if (notification.type == MessageType.OBS_INIT) {
            car.onObsInitNotification(carIdentifier, notification)
        } else {
            Logger.default?.info(TAG, "Notification from $carIdentifier: $notification")
        }
    }

    // endregion

    // region Private

    private fun remember(car: Car): CarIdentifier? {
        val carIdentifier = car.carIdentifier ?: return null
        cars[carIdentifier] = car
        return carIdentifier
    }

    private fun carFor(header: MessageHeader?): Car? {
        val organisationId = header?.organisationId?.toIntOrNull() ?: return null
        val vehicleId = header.vehicleId?.toIntOrNull() ?: return null
        val carIdentifier = CarIdentifier(organisationId, vehicleId)
        return cars[carIdentifier] ?: sessionHandler.connectedCar(carIdentifier)
    }

    private fun drop(carIdentifier: CarIdentifier) {
        messageQueue.drainQueue(carIdentifier)
        awaitingSecret.remove(carIdentifier)
        pendingRequests.values.removeAll { it.car.carIdentifier == carIdentifier }
        pendingActions.values.removeAll { it.car.carIdentifier == carIdentifier }
    }

    private fun header(car: Car, type: MessageType): MessageHeader {
        nextIndex = (nextIndex + 1) and 0xFFFF
        return MessageHeader(type, nextIndex, (car.organizationId ?: 0).toString(), (car.vehicleId ?: 0).toString())
    }

    private fun sendVehicleDataRequest(car: Car, carIdentifier: CarIdentifier, data: CarData?, groups: List<MessageVehicleData.DataGroup>) {
        val requestId = nextRequestId++
        pendingRequests[requestId] = PendingRequest(data, car)
        val message = MessageVehicleData(header(car, MessageType.VEHICLE_DATA), Converter.intToBytes(requestId))
        groups.forEach { message.appendRequestGroup(it) }
        messageQueue.enqueue(message, carIdentifier, QueueManager.Direction.DOWNLINK)
    }

    /**
     * The reservation id (4 bytes, 0 without a reservation) and the user id in UTF-8.
     */
    private fun loginParameters(reservation: Reservation?): ByteArray {
        val userId = User.recover(context)?.userIdString ?: ""
        return Converter.intToBytes(reservation?.identifier ?: 0) + userId.toByteArray(Charsets.UTF_8)
    }

    private fun failure(action: Action): CAppLibError = when (action) {
        Action.LOGIN -> CAppLibError.LOGIN_FAILED
        Action.LOGOUT -> CAppLibError.LOGOUT_FAILED
        Action.END_RESERVATION -> CAppLibError.END_RESERVATION_FAILED
        Action.START_FILE_TRANSFER -> CAppLibError.DATA_UNAVAILABLE_BY_CAR
    }

    // endregion

    companion object {
        private const val TAG = "Interceptor"
    }
}
