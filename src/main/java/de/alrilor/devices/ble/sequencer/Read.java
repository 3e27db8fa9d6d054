/*
 * A sequencer step that starts one characteristic read and finishes when the matching read
 * callback arrives, passing the bytes on.
 */
package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Reads a value; finishes with the value the device returned.
 */
public class Read extends Sequence {

    private final UUID service;
    private final UUID characteristic;

    public Read(UUID service, UUID characteristic) {
        this.service = service;
        this.characteristic = characteristic;
    }

    @Override
    public boolean execute(BluetoothGatt gatt) {
        BluetoothGattCharacteristic gattCharacteristic = findCharacteristic(gatt, service, characteristic);
        // False reports that the read could not be started because the service or characteristic
        // is missing.
        if (gattCharacteristic == null) {
            return false;
        }
        return gatt.readCharacteristic(gattCharacteristic);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Reads of other characteristics are ignored and leave the step unfinished.
        if (this.characteristic.equals(characteristic.getUuid())) {
            byte[] value = characteristic.getValue();
            // A null value becomes an empty array, so the callback never gets null from a read.
            finish(gatt, value != null ? value : new byte[0]);
        }
    }

    @Override
    protected String describe() {
        return "Read " + characteristic;
    }

}
