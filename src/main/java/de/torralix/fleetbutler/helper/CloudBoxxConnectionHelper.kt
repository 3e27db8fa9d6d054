package de.torralix.fleetbutler.helper

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import de.alrilor.devices.ble.cloudboxx.GattCallback
import de.alrilor.devices.ble.cloudboxx.states.Status
import de.alrilor.devices.common.ConnectionState
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.CloudBoxxData
import de.torralix.fleetbutler_sdk.models.EnumReplayReason
import de.torralix.fleetbutler_sdk.models.Location
import java.util.Calendar

/**
 * CloudBoxx (INVERS) box in a car: central lock and immobilizer over BLE, and the car's state as
 * the box reports it. It shares the Bluetooth readiness, connection and replay handling of the
 * lock helpers; the box's state arrives as car state instead of a bike lock state.
 */
class CloudBoxxConnectionHelper(context: Context, private val mDeviceData: CloudBoxxData) : BluetoothLockConnectionHelper(context) {

    private val mGattCallback: GattCallback
    private val mScanCallback: ScanCallback
    private val mConnectHandler = Handler(Looper.getMainLooper())

    init {
        mGattCallback = object : GattCallback() {
            override fun log(message: String) {
                this@CloudBoxxConnectionHelper.log(message)
            }

            override fun onConnectionStateChanged(state: ConnectionState) {
                // Only CONNECTED and DISCONNECTED change the status; the others are steps on the
                // way.
                Handler(Looper.getMainLooper()).post {
                    if (state == ConnectionState.CONNECTED) {
                        setConnected(VehicleConnectionHelper.ConnectionStatus.CONNECTED)
                    } else if (state == ConnectionState.DISCONNECTED) {
                        setConnected(VehicleConnectionHelper.ConnectionStatus.DISCONNECTED)
                    }
                }
            }

            override fun onStatusUpdate(status: Status) {
                Handler(Looper.getMainLooper()).post { updateCarState(status) }
            }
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

        mGattCallback.disconnect()
    }

    override fun openCar(context: Context) {
        super.openCar(context)
        mGattCallback.unlock()
    }

    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)
        mGattCallback.lock()
    }

    /**
     * A field the box does not know stays null, so the known value of the car state is kept.
     */
    private fun updateCarState(status: Status) {
        val freshCarState = CarState()
        freshCarState.centralLock = CloudBoxxStateConverter.convertLockState(status.centralLock)
        freshCarState.immobilizer = CloudBoxxStateConverter.convertLockState(status.immobilizer)
        freshCarState.doors = CloudBoxxStateConverter.convertClosedOpenState(status.doors)
        freshCarState.ignition = CloudBoxxStateConverter.convertOnOffState(status.ignition)
        freshCarState.keyfob = CloudBoxxStateConverter.convertCardState(status.keyfob)
        freshCarState.card1 = CloudBoxxStateConverter.convertCardState(status.card1)
        freshCarState.card2 = CloudBoxxStateConverter.convertCardState(status.card2)
        freshCarState.fuel = status.fuelLevel
        freshCarState.mileage = status.mileage
        freshCarState.updatedAt = Calendar.getInstance()
        log("Central-Lock state: " + freshCarState.centralLock + ", Immobilizer state: " + freshCarState.immobilizer)
        updateCarState(freshCarState, true)
    }

    /**
     * The box locks the doors and the immobilizer together.
     */
    override fun startReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
        replayState(bookingId, car, EnumReplayReason.CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED, replaySecret, location)
    }

    override fun endReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
        replayState(bookingId, car, EnumReplayReason.CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED, replaySecret, location)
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
