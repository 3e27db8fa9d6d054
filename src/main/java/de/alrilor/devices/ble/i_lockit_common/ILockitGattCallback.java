/*
 * Turns raw lock-state and battery bytes from the lock into typed updates and caches the last of
 * each, so requestCurrentStatus can replay them to the hooks without asking the device again.
 * Subclasses supply the actual lock and unlock commands through setLockState and call the two
 * interpret methods from their reads and notifications.
 */
package de.alrilor.devices.ble.i_lockit_common;

import android.bluetooth.BluetoothGatt;

import de.alrilor.devices.ble.BasicGattCallback;

import java.math.BigInteger;

public abstract class ILockitGattCallback extends BasicGattCallback {

    /**
     * Stays null until a recognised state byte arrives and is reset by clear, so a replay before
     * the first reading fires nothing.
     */
    private LockState lastLockState;
    private Integer lastBatteryLevel;

    public void unlock() {
        setLockState(false);
    }

    public void lock() {
        setLockState(true);
    }

    @Override
    protected void clear() {
        super.clear();
        lastLockState = null;
        lastBatteryLevel = null;
    }

    @Override
    protected void requestCurrentStatus() {
        if (lastLockState != null) {
            onLockUpdate(lastLockState);
        }
        if (lastBatteryLevel != null) {
            onBatteryLevelUpdate(lastBatteryLevel);
        }
    }

    protected abstract void setLockState(boolean lock);

    protected void interpretLockState(BluetoothGatt gatt, byte[] bytes) {
        // An empty payload is ignored, and only the first byte is used, so any extra bytes make no
        // difference.
        if (bytes.length < 1) {
            return;
        }

        log("Received LockState: " + bytes[0]);

        LockState lockState;

        // Byte 0x02 and any value above 0x05 reach the default branch, which returns without
        // touching the cache or calling onLockUpdate.
        switch (bytes[0]) {
            case 0x00:
                lockState = LockState.UNLOCKED;
                break;
            case 0x01:
                lockState = LockState.LOCKED;
                break;
            case 0x03:
                lockState = LockState.CANCELED_CLOSE_DUE_TO_MOVEMENT;
                break;
            case 0x04:
                lockState = LockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT;
                break;
            case 0x05:
                lockState = LockState.CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT;
                break;
            default:
                return;
        }
        lastLockState = lockState;
        onLockUpdate(lockState);
    }

    protected void interpretBatteryLevel(BluetoothGatt gatt, byte[] bytes) {
        // BigInteger reads the bytes as a big-endian two's-complement number, so {0x64} gives 100
        // while a single byte 0xFF gives -1.
        int percent = new BigInteger(bytes).intValue();
        lastBatteryLevel = percent;
        onBatteryLevelUpdate(percent);
    }

    /**
     * Both hooks are empty so that subclasses override only the updates they need.
     */
    protected void onLockUpdate(LockState lockState) {
    }

    protected void onBatteryLevelUpdate(int percent) {
    }

}
