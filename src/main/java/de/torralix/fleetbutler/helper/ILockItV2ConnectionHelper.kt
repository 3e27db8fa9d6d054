/*
 * Sets up an iLockIt connection from ILockItV2Data. The identifier becomes the scan target, and
 * key and seed together build the version 2 GATT callback.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

import de.alrilor.devices.ble.i_lockit_common.ILockitGattCallback
import de.torralix.fleetbutler_sdk.models.ILockItV2Data

class ILockItV2ConnectionHelper(context: Context, deviceData: ILockItV2Data) : ILockItConnectionHelper(context, deviceData.identifier) {
    private val mDeviceData: ILockItV2Data = deviceData
    override var mGattCallback: ILockitGattCallback? = null

    init {
        // Both values are needed. If either is missing, mGattCallback stays null and lock, unlock
        // and GATT disconnect do nothing.
        if (deviceData.key != null && deviceData.seed != null) {
            mGattCallback = ILockItV2GattCallback(deviceData.key!!, deviceData.seed!!, this)
        } else {
            log("Could not create a new iLockItV2 Connection since Key or seed is null")
        }
    }
}
