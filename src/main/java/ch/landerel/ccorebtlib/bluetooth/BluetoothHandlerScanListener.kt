package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.le.ScanRecord

import ch.landerel.ccorebtlib.CAppLibError

import com.welie.blessed.BluetoothPeripheral

/**
 * Gets advertisements and scan failures; an IllegalArgumentException thrown from onDiscover only
 * skips that advertisement.
 */
internal interface BluetoothHandlerScanListener {
    fun onDiscover(peripheral: BluetoothPeripheral, advertisementData: ScanRecord, rssi: Int?)
    fun onScanningFailed(error: CAppLibError)
}
