package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;

/**
 * Does no GATT work; its callback runs as soon as every step queued before it has finished.
 */
public class Eventually extends Sequence {

    @Override
    public boolean execute(BluetoothGatt gatt) {
        finish(gatt, null);
        return true;
    }

    @Override
    protected String describe() {
        return "Eventually";
    }

}
