/*
 * Passes every event the i-Lock-it v1 GattCallback raises (log lines, connection state, lock state
 * and battery percent) straight through to one ILockItConnectionHelper, and keeps no state besides
 * that reference.
 */
package de.torralix.fleetbutler.helper;

import de.alrilor.devices.ble.i_lockit_common.LockState;
import de.alrilor.devices.ble.i_lockit_v1.GattCallback;
import de.alrilor.devices.common.ConnectionState;

/**
 * The i-Lock-it v1 driver, reporting to its connection helper.
 */
public class ILockItV1GattCallback extends GattCallback {

    private final ILockItConnectionHelper mHelper;

    /**
     * The secret goes only to the base class; each override dereferences the helper without a
     * check, so it must not be null.
     */
    public ILockItV1GattCallback(String secret, ILockItConnectionHelper helper) {
        super(secret);
        mHelper = helper;
    }

    @Override
    public void log(String message) {
        mHelper.log(message);
    }

    @Override
    protected void onConnectionStateChanged(ConnectionState state) {
        mHelper.onConnectionStateChanged(state);
    }

    @Override
    protected void onLockUpdate(LockState lockState) {
        mHelper.onLockUpdate(lockState);
    }

    @Override
    protected void onBatteryLevelUpdate(int percent) {
        mHelper.onBatteryLevelUpdate(percent);
    }
}
