// Stand-in for the BLESSED library (com.welie.blessed), which the Maven registry does not serve:
// only the members the car library calls, built over android.bluetooth.
package com.welie.blessed;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives one peripheral's GATT events; every method does nothing unless overridden.
 */
public abstract class BluetoothPeripheralCallback {
    public void onServicesDiscovered(BluetoothPeripheral peripheral) {}

    public void onNotificationStateUpdate(BluetoothPeripheral peripheral, BluetoothGattCharacteristic characteristic, GattStatus status) {}

    public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) {}

    public void onCharacteristicWrite(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) {}
}
