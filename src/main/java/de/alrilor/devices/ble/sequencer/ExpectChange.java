package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Waits for the next change of a characteristic that is already subscribed; finishes with the
 * changed value. Changes after that are ignored.
 */
public class ExpectChange extends Sequence {

    private final UUID characteristic;

    public ExpectChange(UUID characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    public boolean requestsChangeListener() {
        return true;
    }

    @Override
    public boolean execute(BluetoothGatt gatt) {
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!isFinished() && this.characteristic.equals(characteristic.getUuid())) {
            finish(gatt, characteristic.getValue());
        }
    }

    @Override
    protected String describe() {
        return "Expect change of " + characteristic;
    }

}
