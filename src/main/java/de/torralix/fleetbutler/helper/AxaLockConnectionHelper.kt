package de.torralix.fleetbutler.helper

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import de.torralix.fleetbutler_sdk.models.AxaLockData

/**
 * AXA bike lock: scans for the lock's MAC address, then opens a GATT connection driven by
 * AxaLockConnectionHelperCallback, which reports connection and lock status back here.
 */
class AxaLockConnectionHelper(context: Context, private val mDeviceData: AxaLockData) : BluetoothLockConnectionHelper(context) {

    private var mGattCallback: AxaLockConnectionHelperCallback? = null
    private val mScanCallback: ScanCallback
    private val mConnectHandler = Handler(Looper.getMainLooper())

    init {
        // Without a MAC address no callback exists, and lock commands do nothing.
        mDeviceData.macAddress?.let {
            mGattCallback = AxaLockConnectionHelperCallback(it, this)
        } ?: run {
            log("Could not create a new AXA Connection since macAddress is null")
        }

        mScanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                result?.device?.let { device ->
                    if (device.address.equals(mDeviceData.macAddress, ignoreCase = true)) {
                        log("Device found")
                        stopScan()
                        mConnectHandler.postDelayed({
                            device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
                        }, 500)
                    }
                }
            }
        }
    }

    override fun startConnecting() {
        super.startConnecting()
        scanForDevice()
    }

    override fun disconnect() {
        super.disconnect()

        stopScan()
        mConnectHandler.removeCallbacksAndMessages(null)

        mGattCallback?.disconnect()
    }

    /**
     * An already unlocked lock is only reported again, with no command sent.
     */
    override fun openCar(context: Context) {
        super.openCar(context)

        if (this.bikeLockState == VehicleConnectionHelper.BikeLockState.UNLOCKED) {
            updateLockState(VehicleConnectionHelper.BikeLockState.UNLOCKED)
        } else {
            mGattCallback?.unlock()
        }
    }

    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)

        if (this.bikeLockState == VehicleConnectionHelper.BikeLockState.LOCKED) {
            updateLockState(VehicleConnectionHelper.BikeLockState.LOCKED)
        } else {
            mGattCallback?.lock()
        }
    }

    /**
     * The lock becomes lockable by itself once it is open and the plug is in; the user then closes
     * it by hand. A lockable lock is reported at once, otherwise its status update is awaited.
     */
    override fun enableLockableMode(context: Context) {
        if (this.bikeLockState == VehicleConnectionHelper.BikeLockState.LOCKABLE) {
            updateLockState(VehicleConnectionHelper.BikeLockState.LOCKABLE)
        } else {
            log("Waiting for the lock to become lockable")
        }
    }

    private fun scanForDevice() {
        log("Start scanning...")
        val settings =
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        mBluetoothAdapter?.bluetoothLeScanner?.startScan(null, settings, mScanCallback)
    }

    private fun stopScan() {
        mBluetoothAdapter?.bluetoothLeScanner?.stopScan(mScanCallback)
    }
}
