/*
 * Relays lock callbacks to AxaLockConnectionHelper: log messages pass straight through, while
 * connection-state and lock-status events are re-posted to the main looper and mapped onto
 * VehicleConnectionHelper's ConnectionStatus and BikeLockState before reaching the helper.
 */
package de.torralix.fleetbutler.helper

import android.os.Handler
import android.os.Looper
import de.alrilor.devices.ble.axa.GattCallback
import de.alrilor.devices.common.ConnectionState

class AxaLockConnectionHelperCallback(
    macAddress: String,
    private val helper: AxaLockConnectionHelper
): GattCallback(macAddress) {

    override fun log(message: String) = helper.log(message)

    override fun onConnectionStateChanged(state: ConnectionState) {
        // Posting here makes every helper update run on the main thread, in the order the events
        // arrive.
        Handler(Looper.getMainLooper()).post {
            when(state) {
                ConnectionState.CONNECTED -> helper.setConnected(VehicleConnectionHelper.ConnectionStatus.CONNECTED)
                // Transitional states leave the helper untouched; only CONNECTED and DISCONNECTED
                // change its status.
                ConnectionState.CONNECTING, ConnectionState.INITIALIZING -> {}
                ConnectionState.DISCONNECTED -> helper.setConnected(VehicleConnectionHelper.ConnectionStatus.DISCONNECTED)
                ConnectionState.PENDING -> {}
            }
        }
    }

    override fun onStatusUpdate(status: LockStatus) {
        Handler(Looper.getMainLooper()).post {
            when(status) {
                LockStatus.LOCKED -> helper.updateLockState(VehicleConnectionHelper.BikeLockState.LOCKED)
                LockStatus.UNLOCKED -> helper.updateLockState(VehicleConnectionHelper.BikeLockState.UNLOCKED)
                LockStatus.LOCKABLE -> helper.updateLockState(VehicleConnectionHelper.BikeLockState.LOCKABLE)
            }
        }
    }
}
