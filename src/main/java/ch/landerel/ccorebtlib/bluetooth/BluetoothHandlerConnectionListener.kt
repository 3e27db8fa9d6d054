/*
 * Called by BluetoothHandler on the main thread with events of any peripheral. didDisconnect
 * covers both a failed connection and a dropped one. The GATT callbacks fire only after a
 * successful result, so a listener gets no call for a failed read, write or notification change.
 */
package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.HciStatus

/**
 * Receives the connection and GATT events of every peripheral; each listener picks its own car.
 */
internal interface BluetoothHandlerConnectionListener {
    var sessionKey: Int
    fun didConnect(peripheral: BluetoothPeripheral)
    fun didDisconnect(peripheral: BluetoothPeripheral, status: HciStatus)
    fun didUpdateNotificationState(characteristic: BluetoothGattCharacteristic, peripheral: BluetoothPeripheral)
    fun peripheralDidUpdateValue(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, value: ByteArray)
    fun peripheralDidWriteValue(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, value: ByteArray)
}
