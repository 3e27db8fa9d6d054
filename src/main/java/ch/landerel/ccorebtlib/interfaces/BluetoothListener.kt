/*
 * Receives each change of the Bluetooth state as a BluetoothState.
 */
package ch.landerel.ccorebtlib.interfaces

import ch.landerel.ccorebtlib.BluetoothState

interface BluetoothListener {
    fun onBluetoothStateDidChange(state: BluetoothState)
}
