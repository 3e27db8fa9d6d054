package de.torralix.fleetbutler.helper

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

class BluetoothHelper {

    companion object {

        /**
         * From Android 12 scanning and connecting need the nearby-devices permissions. Older
         * versions grant Bluetooth with the install, so nothing is needed there.
         */
        @JvmStatic
        fun checkIfNeedsBluetoothPermission(activity: Activity?): Boolean {
            if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                return false
            }
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        }

        /**
         * Bluetooth is there but switched off. Without an adapter there is nothing to switch on.
         */
        @JvmStatic
        fun checkIfNeedsBluetoothActivation(bluetoothAdapter: BluetoothAdapter?): Boolean {
            return bluetoothAdapter != null && !bluetoothAdapter.isEnabled
        }
    }
}
