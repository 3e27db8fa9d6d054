/*
 * Manages the Bluetooth connection to an iLockIt lock. startConnecting begins a low-latency BLE
 * scan whose callback holds the device identifier and this helper. The actual lock, unlock and
 * disconnect commands go through mGattCallback, which subclasses provide. Connection-state and
 * lock-state reports are posted to the main looper and mapped onto VehicleConnectionHelper states.
 * Opening or closing skips the Bluetooth command when the stored state already matches and just
 * reports that state again.
 */
package de.torralix.fleetbutler.helper

import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper

import de.alrilor.devices.ble.i_lockit_common.ILockitGattCallback
import de.alrilor.devices.ble.i_lockit_common.LockState
import de.alrilor.devices.common.ConnectionState

open class ILockItConnectionHelper(context: Context, deviceIdentifier: String?) : BluetoothLockConnectionHelper(context) {
    protected open var mGattCallback: ILockitGattCallback? = null
    /**
     * Assigned in init because it needs a reference to this helper.
     */
    private val mScanCallback: ILockItScanCallback
    override fun startConnecting() {
        super.startConnecting()
        scanForDevice()
    }

    override fun disconnect() {
        super.disconnect()
        stopScan()
        // Drops anything still queued on the scan callback's connect handler, so none of it runs
        // after disconnecting.
        mScanCallback.mConnectHandler.removeCallbacksAndMessages(null)
        // mGattCallback stays null when a subclass could not build it; the Bluetooth-side
        // disconnect is then skipped.
        if (mGattCallback != null) {
            mGattCallback!!.disconnect()
        }
    }

    override fun openCar(context: Context) {
        super.openCar(context)
        // Already unlocked: the state is reported again without sending an unlock command.
        if (bikeLockState == VehicleConnectionHelper.BikeLockState.UNLOCKED) {
            updateLockState(VehicleConnectionHelper.BikeLockState.UNLOCKED)
        } else {
            if (mGattCallback != null) {
                mGattCallback!!.unlock()
            }
        }
    }

    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)
        if (bikeLockState == VehicleConnectionHelper.BikeLockState.LOCKED) {
            updateLockState(VehicleConnectionHelper.BikeLockState.LOCKED)
        } else {
            if (mGattCallback != null) {
                mGattCallback!!.lock()
            }
        }
    }

    private fun scanForDevice() {
        log("Start scanning...")
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        // No scan filters are passed, so every advertisement the scanner picks up reaches
        // mScanCallback.
        mBluetoothAdapter?.bluetoothLeScanner?.startScan(null, settings, mScanCallback)
    }

    internal fun stopScan() {
        mBluetoothAdapter?.bluetoothLeScanner?.stopScan(mScanCallback)
    }

    protected fun onConnectionStateChanged(state: ConnectionState) {
        // Posting moves the state change onto the main thread, whichever thread the lock library
        // calls from.
        Handler(Looper.getMainLooper()).post { when (state) {
            ConnectionState.CONNECTED -> setConnected(VehicleConnectionHelper.ConnectionStatus.CONNECTED)
            ConnectionState.DISCONNECTED -> setConnected(VehicleConnectionHelper.ConnectionStatus.DISCONNECTED)
            ConnectionState.CONNECTING -> setConnected(VehicleConnectionHelper.ConnectionStatus.CONNECTING)
            // These intermediate states are ignored, so the reported status does not change for
            // them.
            ConnectionState.INITIALIZING, ConnectionState.PENDING -> {
            }
        } }
    }

    protected fun onLockUpdate(lockState: LockState) {
        Handler(Looper.getMainLooper()).post { when (lockState) {
            LockState.LOCKED -> updateLockState(VehicleConnectionHelper.BikeLockState.LOCKED)
            LockState.UNLOCKED -> updateLockState(VehicleConnectionHelper.BikeLockState.UNLOCKED)
            LockState.CANCELED_CLOSE_DUE_TO_MOVEMENT -> updateLockState(VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_MOVEMENT)
            LockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT -> updateLockState(VehicleConnectionHelper.BikeLockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT)
            LockState.CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT -> updateLockState(VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT)
        } }
    }

    /**
     * Unlike the connection and lock updates, this is not posted to the main looper and runs on
     * the caller's thread.
     */
    protected fun onBatteryLevelUpdate(batteryLevel: Int) {
        updateLockBatteryState(batteryLevel.toFloat())
    }

    init {
        mScanCallback = ILockItScanCallback(deviceIdentifier, this)
    }
}
