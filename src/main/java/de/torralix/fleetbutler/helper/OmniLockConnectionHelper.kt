/*
 * Connects to one OmniBike lock over Bluetooth LE and turns its events into the lock, battery and
 * connection states of the BluetoothLockConnectionHelper base. startConnecting runs a low-latency
 * scan, and a result whose MAC address matches the device data stops the scan. Half a second later
 * a GATT connection opens on the main looper. The GattCallback built from the device secret
 * reports connection, lock and battery changes, each re-posted to the main thread before the base
 * state is updated. disconnect stops the scan, drops any pending delayed connect and then calls
 * disconnect on the GATT callback.
 */
package de.torralix.fleetbutler.helper

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import de.alrilor.devices.ble.omni.GattCallback
import de.alrilor.devices.common.ConnectionState
import de.torralix.fleetbutler_sdk.models.OmniBikeData

class OmniLockConnectionHelper(context: Context, private val mDeviceData: OmniBikeData) : BluetoothLockConnectionHelper(context) {

    /**
     * Stays null when the device data has no secret; unlock and disconnect calls made through it
     * are then skipped.
     */
    private var mGattCallback: GattCallback? = null
    private val mScanCallback: ScanCallback
    /**
     * Holds the delayed connect so that disconnect can cancel it with removeCallbacksAndMessages.
     */
    private val mConnectHandler = Handler(Looper.getMainLooper())

    init {
        mDeviceData.secret?.let {
            mGattCallback = object : GattCallback(it) {
                override fun log(message: String) {
                    this@OmniLockConnectionHelper.log(message)
                }

                // Only CONNECTED and DISCONNECTED are mapped; any other ConnectionState leaves the
                // reported status unchanged.
                override fun onConnectionStateChanged(state: ConnectionState) {
                    Handler(Looper.getMainLooper()).post {
                        if (state == ConnectionState.CONNECTED) {
                            setConnected(VehicleConnectionHelper.ConnectionStatus.CONNECTED)
                        } else if (state == ConnectionState.DISCONNECTED) {
                            setConnected(VehicleConnectionHelper.ConnectionStatus.DISCONNECTED)
                        }
                    }
                }

                override fun onLockUpdate(unlocked: Boolean) {
                    Handler(Looper.getMainLooper()).post {
                        if (unlocked) {
                            updateLockState(VehicleConnectionHelper.BikeLockState.UNLOCKED)
                        } else {
                            updateLockState(VehicleConnectionHelper.BikeLockState.LOCKED)
                        }
                    }
                }

                // Only the estimated percentage is passed on; the voltage is not used.
                override fun onBatteryUpdate(batteryVoltage: Float, estimatedBatteryPercent: Float) {
                    Handler(Looper.getMainLooper()).post {
                        updateLockBatteryState(estimatedBatteryPercent)
                    }
                }
            }
        } ?: run {
            log("Could not create a new OmniBike Connection since secret is null")
        }

        mScanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                result?.device?.let { device ->
                    if (device.address == mDeviceData.macAddress) {
                        log("Device found")
                        stopScan()
                        // The connect is queued 500 ms later on mConnectHandler, so a disconnect
                        // in that window can still cancel it.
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

    override fun openCar(context: Context) {
        super.openCar(context)

        // Check precondition
        if (this.bikeLockState == VehicleConnectionHelper.BikeLockState.UNLOCKED) {
            updateLockState(VehicleConnectionHelper.BikeLockState.UNLOCKED)
        } else {
            // Open car
            mGattCallback?.unlock(0)
        }
    }

    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)

        // Check precondition
        if (this.bikeLockState == VehicleConnectionHelper.BikeLockState.LOCKED) {
            updateLockState(VehicleConnectionHelper.BikeLockState.LOCKED)
        } else if (this.bikeLockState == VehicleConnectionHelper.BikeLockState.UNLOCKED) {
            updateLockState(VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_LOCKABLE_BY_HAND_ONLY)
        }
    }

    private fun scanForDevice() {
        log("Start scanning...")
        val settings =
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        // A null adapter or scanner skips the scan silently; the null filter list delivers every
        // advertiser found to mScanCallback.
        mBluetoothAdapter?.bluetoothLeScanner?.startScan(null, settings, mScanCallback)
    }

    private fun stopScan() {
        mBluetoothAdapter?.bluetoothLeScanner?.stopScan(mScanCallback)
    }

    /**
     * Always true, matching closeCar, which never locks remotely.
     */
    override fun isOnlyManualLockable(): Boolean {
        return true
    }
}
