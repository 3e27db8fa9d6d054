/*
 * Wraps the BLESSED central manager, keeps the adapter's on, off and scanning state, and passes
 * its events to three kinds of listener. A scan starts with startScan, moves the state to SCANNING
 * and hands each advertisement to the single scanListener. connect attaches peripheralCallback, so
 * connection and GATT events go to every connection listener. Reads and writes find their
 * peripheral by the car's btAddress. All listener lists are walked over a copy, so a listener may
 * unregister itself inside a callback.
 */
package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.utils.Logger

import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.BluetoothPeripheralCallback
import com.welie.blessed.GattStatus
import com.welie.blessed.HciStatus
import com.welie.blessed.ScanFailure
import com.welie.blessed.WriteType

import java.util.UUID

/**
 * The library's only access to Bluetooth, through the BLESSED central. Everything is delivered on
 * the main thread.
 */
class BluetoothHandler(internal val context: Context) {

    /**
     * UNKNOWN lasts only until init, which sets ACTIVE or INACTIVE from the adapter; SCANNING is
     * entered only by startScan.
     */
    enum class State {
        UNKNOWN,
        INACTIVE,
        ACTIVE,
        SCANNING
    }

    /**
     * Identity decides membership: the same instance is never added twice, even if it compares
     * equal to another.
     */
    private val listeners = mutableListOf<BluetoothHandlerListener>()
    private val connectionListeners = mutableListOf<BluetoothHandlerConnectionListener>()
    /**
     * Grows by one for each new registration and is never reused, so a listener that is
     * unregistered and registered again gets a new key.
     */
    private var nextReceiverKey = 0

    /**
     * Only one scan listener at a time; every scan failure is reported to it alone.
     */
    internal var scanListener: BluetoothHandlerScanListener? = null

    var bluetoothState: State = State.UNKNOWN
        /**
         * Repeated assignments of the same state return early, so listeners hear only real
         * changes.
         */
        private set(value) {
            if (field == value) return
            field = value
            Logger.default?.info(TAG, "Bluetooth state: $value")
            listeners.toList().forEach { it.bluetoothDidUpdateState(value) }
        }

    private val centralCallback = object : BluetoothCentralManagerCallback() {
        override fun onDiscoveredPeripheral(peripheral: BluetoothPeripheral, scanResult: ScanResult) {
            // An advertisement without a scan record is dropped without a log line.
            val record = scanResult.scanRecord ?: return
            try {
                scanListener?.onDiscover(peripheral, record, scanResult.rssi)
            } catch (e: IllegalArgumentException) {
                Logger.default?.debug(TAG, "Ignoring advertisement of ${peripheral.address}: ${e.message}")
            }
        }

        override fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {
            Logger.default?.info(TAG, "Connected to ${peripheral.address}.")
            connectionListeners.toList().forEach { it.didConnect(peripheral) }
        }

        // A failed connection is passed on as didDisconnect, so listeners handle a failed attempt
        // and a lost link in one place.
        override fun onConnectionFailed(peripheral: BluetoothPeripheral, status: HciStatus) {
            Logger.default?.warn(TAG, "Connection to ${peripheral.address} failed: $status.")
            connectionListeners.toList().forEach { it.didDisconnect(peripheral, status) }
        }

        override fun onDisconnectedPeripheral(peripheral: BluetoothPeripheral, status: HciStatus) {
            Logger.default?.info(TAG, "Disconnected from ${peripheral.address}: $status.")
            connectionListeners.toList().forEach { it.didDisconnect(peripheral, status) }
        }

        override fun onScanFailed(scanFailure: ScanFailure) {
            Logger.default?.error(TAG, "Scan failed: $scanFailure.")
            // Only SCANNING falls back to ACTIVE; an INACTIVE state is left as it is.
            if (bluetoothState == State.SCANNING) {
                bluetoothState = State.ACTIVE
            }
            scanListener?.onScanningFailed(CAppLibError.BLUETOOTH_UNAVAILABLE)
        }

        override fun onBluetoothAdapterStateChanged(state: Int) {
            // STATE_TURNING_ON and any other value are ignored; TURNING_OFF already counts as off.
            when (state) {
                BluetoothAdapter.STATE_ON -> bluetoothState = State.ACTIVE
                BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> {
                    // Read before the state is overwritten, since afterwards it is always
                    // INACTIVE.
                    val wasScanning = bluetoothState == State.SCANNING
                    bluetoothState = State.INACTIVE
                    if (wasScanning) {
                        scanListener?.onScanningFailed(CAppLibError.BLUETOOTH_UNAVAILABLE)
                    }
                }
            }
        }
    }

    private val peripheralCallback = object : BluetoothPeripheralCallback() {
        override fun onNotificationStateUpdate(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
            // Failed GATT results are only logged and never forwarded, so a listener waiting for a
            // completion hears nothing on failure.
            if (status != GattStatus.SUCCESS) {
                Logger.default?.error(TAG, "Enabling notifications of ${characteristic.uuid} failed: $status.")
                return
            }
            connectionListeners.toList().forEach { it.didUpdateNotificationState(characteristic, peripheral) }
        }

        override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
            if (status != GattStatus.SUCCESS) {
                Logger.default?.error(TAG, "Reading ${characteristic.uuid} failed: $status.")
                return
            }
            connectionListeners.toList().forEach { it.peripheralDidUpdateValue(peripheral, characteristic, value) }
        }

        override fun onCharacteristicWrite(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
            if (status != GattStatus.SUCCESS) {
                Logger.default?.error(TAG, "Writing ${characteristic.uuid} failed: $status.")
                return
            }
            connectionListeners.toList().forEach { it.peripheralDidWriteValue(peripheral, characteristic, value) }
        }
    }

    /**
     * Kotlin runs property initializers in declaration order, so this line must stay below both
     * callbacks; otherwise they would still be null when passed. The main-looper Handler puts
     * every callback on the main thread.
     */
    private val central = BluetoothCentralManager(context, centralCallback, Handler(Looper.getMainLooper()))

    init {
        // Runs after central exists; the listener list is still empty, so nobody is notified of
        // this first state.
        bluetoothState = if (central.isBluetoothEnabled) State.ACTIVE else State.INACTIVE
    }

    /**
     * Assigns the listener a receiver key and tells it the current state.
     */
    internal fun register(listener: BluetoothHandlerListener) {
        if (listeners.any { it === listener }) return
        listener.bluetoothHandlerReceiverKey = nextReceiverKey++
        listeners.add(listener)
        // Replays the current state, so a listener that registers late still learns whether
        // Bluetooth is on.
        listener.bluetoothDidUpdateState(bluetoothState)
    }

    internal fun unregister(listener: BluetoothHandlerListener) {
        listeners.removeAll { it === listener }
    }

    internal fun registerConnectionListener(listener: BluetoothHandlerConnectionListener) {
        if (connectionListeners.none { it === listener }) {
            connectionListeners.add(listener)
        }
    }

    internal fun unregisterConnectionListener(listener: BluetoothHandlerConnectionListener) {
        connectionListeners.removeAll { it === listener }
    }

    internal fun startScan(service: UUID) {
        // Also fails while SCANNING, so a second scan is never started on top of a running one.
        if (bluetoothState != State.ACTIVE) {
            scanListener?.onScanningFailed(CAppLibError.BLUETOOTH_UNAVAILABLE)
            return
        }
        bluetoothState = State.SCANNING
        central.scanForPeripheralsWithServices(arrayOf(service))
    }

    internal fun stopScanning() {
        // stopScan is called in every state; only SCANNING returns to ACTIVE.
        central.stopScan()
        if (bluetoothState == State.SCANNING) {
            bluetoothState = State.ACTIVE
        }
    }

    internal fun connect(address: String) {
        // BLESSED resolves the address to a peripheral; its events then reach peripheralCallback.
        central.connectPeripheral(central.getPeripheral(address), peripheralCallback)
    }

    internal fun disconnect(address: String) {
        central.cancelConnection(central.getPeripheral(address))
    }

    internal fun readValueForCar(car: Car, characteristic: BluetoothGattCharacteristic) {
        // A false return is only logged; the value arrives later through peripheralDidUpdateValue.
        if (!central.getPeripheral(car.btAddress).readCharacteristic(characteristic)) {
            Logger.default?.error(TAG, "Cannot read ${characteristic.uuid} of $car.")
        }
    }

    internal fun writeValueToCar(car: Car, value: ByteArray, characteristic: BluetoothGattCharacteristic) {
        // Written with response, so success comes back through onCharacteristicWrite and
        // peripheralDidWriteValue.
        if (!central.getPeripheral(car.btAddress).writeCharacteristic(characteristic, value, WriteType.WITH_RESPONSE)) {
            Logger.default?.error(TAG, "Cannot write ${characteristic.uuid} of $car.")
        }
    }

    companion object {
        private const val TAG = "BluetoothHandler"
    }
}
