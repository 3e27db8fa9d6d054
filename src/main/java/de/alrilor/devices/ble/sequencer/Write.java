/*
 * A sequencer step that writes fixed bytes with response and finishes once the device
 * acknowledges, handing the sent bytes to its callback.
 */
package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import java.util.UUID;

/**
 * Writes a value with response; finishes when the device acknowledges the write.
 */
public class Write extends Sequence {

    private final UUID service;
    private final UUID characteristic;
    private final byte[] bytes;

    public Write(UUID service, UUID characteristic, byte[] bytes) {
        this.service = service;
        this.characteristic = characteristic;
        this.bytes = bytes;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean execute(BluetoothGatt gatt) {
        BluetoothGattCharacteristic gattCharacteristic = findCharacteristic(gatt, service, characteristic);
        if (gattCharacteristic == null) {
            return false;
        }
        // WRITE_TYPE_DEFAULT is a write with response, which produces the onCharacteristicWrite
        // this step waits for.
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        // From API 33 the value is passed as an argument and a status code comes back; earlier
        // versions need the value set on the characteristic first.
        if (Build.VERSION.SDK_INT >= 33) {
            return gatt.writeCharacteristic(gattCharacteristic, bytes, writeType) == BluetoothGatt.GATT_SUCCESS;
        }
        gattCharacteristic.setWriteType(writeType);
        gattCharacteristic.setValue(bytes);
        return gatt.writeCharacteristic(gattCharacteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (this.characteristic.equals(characteristic.getUuid())) {
            // The callback gets the bytes that were sent, not a value read back from the device.
            finish(gatt, bytes);
        }
    }

    @Override
    protected String describe() {
        return "Write " + characteristic;
    }

}
