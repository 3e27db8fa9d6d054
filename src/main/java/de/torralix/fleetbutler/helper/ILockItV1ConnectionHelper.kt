/*
 * Sets up an iLockIt connection from MoveloData. lockIdentifier becomes the scan target, and
 * lockSecretKey is used to build the version 1 GATT callback. Without a key, mGattCallback stays
 * null, so lock, unlock and GATT disconnect are skipped.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

import de.alrilor.devices.ble.i_lockit_common.ILockitGattCallback
import de.torralix.fleetbutler_sdk.models.MoveloData

class ILockItV1ConnectionHelper(context: Context, deviceData: MoveloData) : ILockItConnectionHelper(context, deviceData.lockIdentifier) {
    private val mDeviceData: MoveloData = deviceData
    override var mGattCallback: ILockitGattCallback? = null

    init {
        if (deviceData.lockSecretKey != null) {
            mGattCallback = ILockItV1GattCallback(deviceData.lockSecretKey, this)
        } else {
            log("Could not create a new iLockItV1 Connection since lockSecretKey is null")
        }
    }
}
