package de.alrilor.devices.ble;

import android.app.Application;
import android.util.Base64;

import de.alrilor.devices.ble.i_lockit_common.ILockitGattCallback;
import de.alrilor.devices.ble.i_lockit_common.LockState;
import de.alrilor.devices.common.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standins.locks.ILockItLock;
import standins.locks.ILockItV1Lock;
import standins.locks.ILockItV2Lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 41: the i-Lock-it v1 and v2 drivers lock and unlock, and read the lock state and battery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ILockItLockTest {

    private static final byte[] SECRET = {0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80};

    private final List<ConnectionState> states = new ArrayList<>();
    private LockState lockState;
    private Integer batteryLevel;

    @Test
    public void v1LocksUnlocksAndReadsStateAndBattery() {
        ILockItV1Lock lock = new ILockItV1Lock("C0:FF:EE:00:00:41", SECRET, true, 80);
        ILockitGattCallback driver = v1Driver(Base64.encodeToString(SECRET, Base64.NO_WRAP));

        locksUnlocksAndReadsStateAndBattery(lock, driver);
    }

    @Test
    public void v2LocksUnlocksAndReadsStateAndBattery() {
        ILockItV2Lock lock = new ILockItV2Lock("C0:FF:EE:00:00:42", SECRET, "seed-42", true, 80);
        ILockitGattCallback driver = v2Driver(Base64.encodeToString(SECRET, Base64.NO_WRAP));

        locksUnlocksAndReadsStateAndBattery(lock, driver);
    }

    @Test
    public void v2WithAWrongKeyIsRefused() {
        ILockItV2Lock lock = new ILockItV2Lock("C0:FF:EE:00:00:42", SECRET, "seed-42", true, 80);
        ILockitGattCallback driver = v2Driver(Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.NO_WRAP));

        LockShadows.connect(lock, driver);
        driver.unlock();
        LockShadows.idle();

        assertFalse(states.contains(ConnectionState.CONNECTED));
        assertEquals(ConnectionState.DISCONNECTED, states.get(states.size() - 1));
        assertTrue(lock.isLocked());
    }

    private void locksUnlocksAndReadsStateAndBattery(ILockItLock lock, ILockitGattCallback driver) {
        LockShadows.connect(lock, driver);
        assertEquals(ConnectionState.CONNECTED, states.get(states.size() - 1));
        assertEquals(LockState.LOCKED, lockState);
        assertEquals(Integer.valueOf(80), batteryLevel);

        driver.unlock();
        LockShadows.idle();
        assertFalse(lock.isLocked());
        assertEquals(LockState.UNLOCKED, lockState);

        driver.lock();
        LockShadows.idle();
        assertTrue(lock.isLocked());
        assertEquals(LockState.LOCKED, lockState);

        lock.setBatteryPercent(42);
        LockShadows.idle();
        assertEquals(Integer.valueOf(42), batteryLevel);
    }

    private ILockitGattCallback v1Driver(String secret) {
        return new de.alrilor.devices.ble.i_lockit_v1.GattCallback(secret) {
            @Override
            protected void onConnectionStateChanged(ConnectionState state) {
                states.add(state);
            }

            @Override
            protected void onLockUpdate(LockState state) {
                lockState = state;
            }

            @Override
            protected void onBatteryLevelUpdate(int percent) {
                batteryLevel = percent;
            }
        };
    }

    private ILockitGattCallback v2Driver(String key) {
        return new de.alrilor.devices.ble.i_lockit_v2.GattCallback(key, "seed-42") {
            @Override
            protected void onConnectionStateChanged(ConnectionState state) {
                states.add(state);
            }

            @Override
            protected void onLockUpdate(LockState state) {
                lockState = state;
            }

            @Override
            protected void onBatteryLevelUpdate(int percent) {
                batteryLevel = percent;
            }
        };
    }

}
