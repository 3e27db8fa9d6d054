/*
 * Connects to the first lock variant: it writes the decoded secret to the authentication
 * characteristic, reads the lock state and battery level once, subscribes to both and then signals
 * readiness, all as queued steps. Lock and unlock are one-byte writes to the activate
 * characteristic. Reads and notifications go to the parent's interpreters, which update the cache
 * and the hooks.
 */
package de.alrilor.devices.ble.i_lockit_v1;

import android.bluetooth.BluetoothGatt;
import android.util.Base64;

import de.alrilor.devices.ble.i_lockit_common.ILockitGattCallback;
import de.alrilor.devices.ble.sequencer.Eventually;
import de.alrilor.devices.ble.sequencer.Notify;
import de.alrilor.devices.ble.sequencer.Read;
import de.alrilor.devices.ble.sequencer.Write;

public class GattCallback extends ILockitGattCallback {

    /**
     * The secret is decoded once here and written unchanged each time initialize runs.
     */
    private final byte[] deviceSecret;

    protected GattCallback(String deviceSecret) {
        // Converts the Base64 device secret to a byte sequence for authentication.
        this.deviceSecret = Base64.decode(deviceSecret, Base64.DEFAULT);
    }

    @Override
    protected void setLockState(boolean lock) {
        // The command byte 0x02 locks and 0x01 unlocks, which differs from the state bytes read
        // back, where 0x01 means locked and 0x00 unlocked.
        if (lock) {
            enqueue(new Write(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.ACTIVATE_LOCK_CHARACTERISTICS, new byte[]{0x02}).annotate("Write lock command"));
        } else {
            enqueue(new Write(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.ACTIVATE_LOCK_CHARACTERISTICS, new byte[]{0x01}).annotate("Write unlock command"));
        }
    }

    @Override
    protected void initialize(BluetoothGatt gatt) {

        // The secret is queued first, so the sequencer sends it before any of the reads or
        // subscriptions below.
        enqueue(gatt, new Write(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.LOCK_AUTHENTICATION_CHARACTERISTICS, deviceSecret).annotate("Write device secret"));

        enqueue(gatt, new Read(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.LOCK_STATE_CHARACTERISTICS).with(this::interpretLockState).annotate("Read initial lock state"));
        enqueue(gatt, new Read(UUIDS.LOCK_BATTERY_SERVICE, UUIDS.LOCK_BATTERY_LEVEL_CHARACTERISTICS).with(this::interpretBatteryLevel).annotate("Read initial battery level"));

        enqueue(gatt, new Notify(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.LOCK_STATE_CHARACTERISTICS).with(this::interpretLockState).annotate("Listen for lock state updates"));
        enqueue(gatt, new Notify(UUIDS.LOCK_BATTERY_SERVICE, UUIDS.LOCK_BATTERY_LEVEL_CHARACTERISTICS).with(this::interpretBatteryLevel).annotate("Listen for battery level updates"));

        // This step is queued last, so connectionReady is reached only after every earlier step
        // has left the queue.
        enqueue(gatt, new Eventually().with((g, b) -> connectionReady(g)));
    }

}
