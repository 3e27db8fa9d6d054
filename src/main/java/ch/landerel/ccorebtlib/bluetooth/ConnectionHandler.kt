/*
 * Runs BLE reads and writes to one car through a FIFO queue, with at most one GATT operation in
 * flight at a time. connect asks the BluetoothHandler to connect. didConnect then collects the
 * peripheral's characteristics and enables notifications. Once the tracked command characteristics
 * confirm their notifications, the state becomes READY and queued tasks start. readValueForAddress
 * and writeValue enqueue tasks; the matching value or write callback completes each task through
 * handleResponse, and callbacks from other peripherals are ignored.
 */
package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

import ch.landerel.ccorebtlib.bluetooth.BLEConfig.CCoreUUID
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.utils.Logger

import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.HciStatus

import java.util.LinkedList
import java.util.Queue

/**
 * Registers itself as both listener kinds on creation; shutdown reverses both registrations.
 */
internal class ConnectionHandler(
    private val bluetoothHandler: BluetoothHandler,
    override var sessionKey: Int
) : BluetoothHandlerListener, BluetoothHandlerConnectionListener {
    /**
     * True while an issued task awaits its callback; processNextTask returns early while it is
     * set, so only one operation is outstanding.
     */
    private var isBusy: Boolean = false
    /**
     * The single car served here; set by connect and used by carFor to filter callbacks.
     */
    internal var car: Car? = null
    internal var listener: ConnectionHandlerListener? = null
    /**
     * READ tasks carry null data and WRITE tasks carry the bytes to send; result receives the
     * bytes of the matching callback.
     */
    data class ReadWriteTask(
        val side: Side,
        val address: CCoreUUID,
        val result: (ByteArray) -> Unit,
        val data: ByteArray?
    ) {
        /**
         * Arrays are compared by content rather than by reference; result is compared with the
         * lambda's own equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ReadWriteTask

            if (side != other.side) return false
            if (address != other.address) return false
            if (result != other.result) return false
            if (data != null) {
                if (other.data == null) return false
                if (!data.contentEquals(other.data)) return false
            } else if (other.data != null) return false

            return true
        }

        /**
         * Mirrors equals: data contributes its contentHashCode, or 0 when null.
         */
        override fun hashCode(): Int {
            var hash = side.hashCode()
            hash = 31 * hash + address.hashCode()
            hash = 31 * hash + result.hashCode()
            hash = 31 * hash + (data?.contentHashCode() ?: 0)
            return hash
        }
    }
    /**
     * Task whose response is awaited; handleResponse matches incoming callbacks against its
     * address.
     */
    private var currentTask: ReadWriteTask? = null

    enum class ConnectionState {
        CONNECTING,
        CONNECTED,
        READY,
        DISCONNECTING,
        DISCONNECTED
    }
    /**
     * Moves DISCONNECTED -> CONNECTING (connect) -> CONNECTED (didConnect) -> READY (all
     * notifications confirmed), and to DISCONNECTING on disconnect.
     */
    private var connectionState = ConnectionState.DISCONNECTED

    enum class Side {
        READ,
        WRITE
    }
    /**
     * Characteristics of all services found at didConnect; connect clears it so each connection
     * starts with a fresh list.
     */
    private var characteristics = mutableListOf<BluetoothGattCharacteristic>()

    /**
     * Command characteristics whose notification enable is still unconfirmed.
     */
    private var notifyingCharacteristics = mutableListOf<BluetoothGattCharacteristic>()
    private var taskQueue: Queue<ReadWriteTask>
    override var bluetoothHandlerReceiverKey: Int = 0

    init {
        bluetoothHandler.register(this)
        bluetoothHandler.registerConnectionListener(this)
        taskQueue = LinkedList()
        this.bluetoothHandlerReceiverKey = this.sessionKey
    }

    internal fun shutdown() {
        bluetoothHandler.unregister(this)
        bluetoothHandler.unregisterConnectionListener(this)
    }

    /**
     * Issues the head of the queue unless a task is in flight or no car is set. While
     * disconnecting, the queue is cleared. When the link is down and not connecting, a reconnect
     * starts instead and tasks stay queued until didUpdateNotificationState resumes processing.
     */
    private fun processNextTask() {
        if (isBusy) {
            return
        }
        val car = this.car ?: return

        if (isDisconnecting()) {
            Logger.default?.warn("ConnectionHandler", "Connection is disconnecting. Ingoring the next message.")
            taskQueue.clear()
            return
        }
        if (!isConnected() && !isConnecting()) {
            Logger.default?.info("ConnectionHandler", "Connection not ready. Try to reconnect.")
            connect(car)
            return
        }

        // Set before polling; the empty-queue and missing-characteristic paths undo it through
        // finishTask.
        isBusy = true

        val item = taskQueue.poll()
        if (item == null) {
            Logger.default?.info("ConnectionHandler", "No more elements in the queue.")
            finishTask()
            return
        }
        currentTask = item

        val characteristic = this.characteristics.firstOrNull {
            it.uuid == item.address.uuid
        }

        // A task for a characteristic the peripheral did not expose is dropped without calling its
        // result, and the next task is tried.
        if (characteristic == null) {
            Logger.default?.error("ConnectionHandler", "Cannot find characteristic with uuid ${item.address.uuid}.")
            finishTask()
            return
        }

        when (item.side) {
            Side.READ -> this.bluetoothHandler.readValueForCar(car, characteristic)

            // data is non-null because writeValue always supplies it for WRITE tasks.
            Side.WRITE -> this.bluetoothHandler.writeValueToCar(car, item.data!!, characteristic)

        }
    }

    /**
     * Clears the in-flight task and starts the next one immediately if more wait; callers that
     * cleared the queue first only reset the busy state.
     */
    private fun finishTask() {
        currentTask = null
        isBusy = false

        if (taskQueue.isNotEmpty()) {
            processNextTask()
        }
    }

    // region BluetoothHandlerListener

    override fun bluetoothDidUpdateState(state: BluetoothHandler.State) {
        when (state) {
            // Queued tasks remain; the next processNextTask then starts a reconnect.
            BluetoothHandler.State.INACTIVE -> { this.connectionState = ConnectionState.DISCONNECTED }
            else -> {}
        }
    }

    /**
     * Returns the current car only if Car.equals accepts the peripheral, so callers ignore
     * callbacks from any other device.
     */
    private fun carFor(peripheral: BluetoothPeripheral): Car? {
        val car = this.car ?: return null

        if (!car.equals(peripheral)) {
            return null
        }

        return car
    }

    /**
     * Does nothing when READY, CONNECTED or CONNECTING. From DISCONNECTED or DISCONNECTING, it
     * clears the characteristic list, marks the state CONNECTING, remembers the car, calls
     * willConnect and requests the connection by btAddress.
     */
    internal fun connect(car: Car) {
        when {
            isConnectionReady() -> {
                Logger.default?.warn("ConnectionHandler", "Car already connected.")
                return
            }
            isConnected() -> {
                Logger.default?.warn("ConnectionHandler", "Car already connected, but still not ready.")
                return
            }
            isConnecting() -> {
                Logger.default?.warn("ConnectionHandler", "Car is already connecting.")
                return
            }
        }
        connectionState = ConnectionState.DISCONNECTED
        this.characteristics.clear()

        Logger.default?.info("ConnectionHandler", "Connect to car $car.")


        this.connectionState = ConnectionState.CONNECTING
        this.car = car

        this.listener?.willConnect(car)
        this.bluetoothHandler.connect(car.btAddress)
    }

    /**
     * Only a CONNECTED or READY link is torn down. The state becomes DISCONNECTING before
     * finishTask runs, so any queued tasks are cleared rather than issued.
     */
    internal fun disconnect() {
        val car = this.car
        if (car == null) {
            Logger.default?.warn("ConnectionHandler", "Cannot disconnect without knowing about a car.")
            return
        }

        if (this.connectionState != ConnectionState.CONNECTED && this.connectionState != ConnectionState.READY) {
            Logger.default?.warn("ConnectionHandler", "Car $car is not connected, cannot disconnect.")
            Logger.default?.debug("ConnectionHandler", " * Current connection state is ${this.connectionState}.")
            return
        }

        Logger.default?.info("ConnectionHandler", "Disconnect from car $car.")
        this.connectionState = ConnectionState.DISCONNECTING
        this.listener?.willDisconnect(car)
        this.bluetoothHandler.disconnect(car.btAddress)

        finishTask()
    }

    /**
     * Gathers characteristics, then enables notifications on each one that supports them, except
     * COMMAND_FROM_VEHICLE. The three command characteristics are tracked as pending so that
     * didUpdateNotificationState can tell when setup is complete.
     */
    override fun didConnect(peripheral: BluetoothPeripheral) {
        carFor(peripheral) ?: return
        this.connectionState = ConnectionState.CONNECTED

        Logger.default?.debug("ConnectionHandler", "Store characteristics for peripheral ${peripheral.address}.")

        val car = this.car
        if (car != null) {
            if (!isConnected()) {
                Logger.default?.warn("ConnectionHandler", "Car $car not connected.")
            } else {
                // Services without characteristics are skipped; the rest are appended in service
                // order.
                val services = peripheral.services
                if (services.count() == 0) {
                    Logger.default?.error("ConnectionHandler", "Peripheral has no services.")
                } else {
                    services.forEach {
                        val serviceCharacteristics = it.characteristics
                        if(serviceCharacteristics.count() == 0) {
                            return@forEach
                        }

                        this.characteristics.addAll(serviceCharacteristics)
                    }
                }
            }
        }

        val car0 = this.car ?: return
        if (!isConnected()) {
            Logger.default?.warn("ConnectionHandler", "Car $car0 not connected.")
            return
        }

        if (this.characteristics.count() == 0) {
            Logger.default?.warn("ConnectionHandler", "Peripheral ${peripheral.address} has no characteristics to notify.")
            return
        }

        this.characteristics.forEach {
            // Infix and binds tighter than <=, so this tests whether the notify bit is unset.
            if (it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY <= 0 ||
                    it.uuid == CCoreUUID.COMMAND_FROM_VEHICLE.uuid) {
                return@forEach
            }

            if (it.uuid == CCoreUUID.COMMAND_TO_VEHICLE.uuid) {
                this.notifyingCharacteristics.add(it)
            }
            if (it.uuid == CCoreUUID.COMMAND_TO_VEHICLE_READY.uuid) {
                this.notifyingCharacteristics.add(it)
            }
            if (it.uuid == CCoreUUID.COMMAND_FROM_VEHICLE_READY.uuid) {
                this.notifyingCharacteristics.add(it)
            }

            // Enabled for tracked and untracked characteristics alike; confirmations arrive later
            // in didUpdateNotificationState.
            peripheral.setNotify(it, true)
        }
    }

    /**
     * Clears the queue before finishTask so no further operation starts, then reports the
     * disconnect with its HCI status.
     */
    override fun didDisconnect(peripheral: BluetoothPeripheral, status: HciStatus) {
        val car = this.carFor(peripheral) ?: return
        this.taskQueue.clear()
        finishTask()
        this.connectionState = ConnectionState.DISCONNECTED
        this.listener?.didDisconnect(car, status)
    }

    internal fun isConnected(): Boolean {
        return connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.READY
    }

    internal fun isConnecting(): Boolean {
        return connectionState == ConnectionState.CONNECTING
    }

    internal fun isConnectionReady(): Boolean {
        return connectionState == ConnectionState.READY
    }

    internal fun isDisconnecting(): Boolean {
        return connectionState == ConnectionState.DISCONNECTING
    }

    /**
     * Only tracked command uuids shrink the pending list. Example: with two of the three
     * confirmed, one entry remains, count is 2, and the log says 2 out of 3. When the last one
     * confirms, count is 3, the state becomes READY, didConnect fires and queued tasks start.
     */
    override fun didUpdateNotificationState(characteristic: BluetoothGattCharacteristic, peripheral: BluetoothPeripheral) {
        this.carFor(peripheral) ?: return
        this.notifyingCharacteristics.removeAll { it.uuid == characteristic.uuid }
        // The connection is ready once all three command characteristics confirmed their notifications.
        val count = 3 - this.notifyingCharacteristics.count()
        if (count == 3) {
            val car = this.car ?: return
            this.connectionState = ConnectionState.READY
            this.listener?.didConnect(car)
            this.processNextTask()
        } else {
            Logger.default?.debug("ConnectionHandler", "Odd amount of notifying characteristics. $count out of 3.")
        }
    }

    /**
     * A value for the current task's address completes that task. Any other value goes to the
     * listener as unsolicited data, mapped back to its CCoreUUID.
     */
    override fun peripheralDidUpdateValue(
        peripheral: BluetoothPeripheral,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        this.carFor(peripheral) ?: return

        val isResponse = this.handleResponse(characteristic, value)
        if (!isResponse) {
            Logger.default?.info("ConnectionHandler", "Received new update message from CCoreBT.")
            this.listener?.didReceiveData(value, CCoreUUID.fromCharacteristic(characteristic)!!)
        }
    }

    /**
     * Write confirmations use the same matching, so a WRITE task completes with the bytes written.
     */
    override fun peripheralDidWriteValue(
        peripheral: BluetoothPeripheral,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        this.carFor(peripheral) ?: return

        val isResponse = this.handleResponse(characteristic, value)
        if (!isResponse) {
            Logger.default?.info("ConnectionHandler", "Received new write message from CCoreBT.")
            this.listener?.didReceiveData(value, CCoreUUID.fromCharacteristic(characteristic)!!)
        }
    }

    // endregion


    internal fun readValueForAddress(address: CCoreUUID, result: (ByteArray) -> Unit) {
        // Enqueues a READ and tries to start it; while another task is in flight, it waits its
        // turn.
        taskQueue.offer(ReadWriteTask(Side.READ, address, result, null))
        processNextTask()
    }

    /**
     * Returns false when nothing is in flight or the characteristic maps to another address. On a
     * match, finishTask runs before result, so the next queued operation may already be issued
     * when the callback receives the data.
     */
    private fun handleResponse(characteristic: BluetoothGattCharacteristic, data: ByteArray): Boolean {
        val task = this.currentTask ?: return false
        if (task.address != CCoreUUID.fromCharacteristic(characteristic)) {
            return false
        }

        finishTask()
        task.result(data)
        return true
    }

    internal fun writeValue(value: ByteArray, address: CCoreUUID, result: (ByteArray) -> Unit) {
        // The value travels with the task and is sent when the task reaches the head of the queue.
        taskQueue.offer(ReadWriteTask(Side.WRITE, address, result, value))
        processNextTask()
    }
}
