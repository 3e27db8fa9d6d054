// Stand-in for the BLESSED library (com.welie.blessed), which the Maven registry does not serve:
// only the members the car library calls, built over android.bluetooth.
package com.welie.blessed;

import android.bluetooth.le.ScanResult;

/**
 * Receives the central's events; every method does nothing unless overridden.
 */
public abstract class BluetoothCentralManagerCallback {
    public void onConnectedPeripheral(BluetoothPeripheral peripheral) {}

    public void onConnectionFailed(BluetoothPeripheral peripheral, HciStatus status) {}

    public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, HciStatus status) {}

    public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {}

    public void onScanFailed(ScanFailure scanFailure) {}

    public void onBluetoothAdapterStateChanged(int state) {}
}
