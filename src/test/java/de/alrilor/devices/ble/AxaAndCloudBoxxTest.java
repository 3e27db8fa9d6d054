package de.alrilor.devices.ble;

import android.app.Application;

import de.alrilor.devices.ble.cloudboxx.states.Card;
import de.alrilor.devices.ble.cloudboxx.states.ClosedOpen;
import de.alrilor.devices.ble.cloudboxx.states.LockedUnlocked;
import de.alrilor.devices.ble.cloudboxx.states.OffOn;
import de.alrilor.devices.ble.cloudboxx.states.Status;
import de.alrilor.devices.common.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standins.locks.AxaLock;
import standins.locks.CloudBoxxBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 42: the AXA driver locks and unlocks its lock, the CloudBoxx driver locks and unlocks the
 * car and reads the box's states.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AxaAndCloudBoxxTest {

    private static final String AXA_ADDRESS = "C0:FF:EE:00:00:43";

    private final List<ConnectionState> states = new ArrayList<>();
    private de.alrilor.devices.ble.axa.GattCallback.LockStatus axaStatus;
    private Status boxStatus;

    @Test
    public void axaUnlocksAndLocks() {
        AxaLock lock = new AxaLock(AXA_ADDRESS, true);
        de.alrilor.devices.ble.axa.GattCallback driver = new de.alrilor.devices.ble.axa.GattCallback(AXA_ADDRESS) {
            @Override
            protected void onConnectionStateChanged(ConnectionState state) {
                states.add(state);
            }

            @Override
            protected void onStatusUpdate(LockStatus status) {
                axaStatus = status;
            }
        };

        LockShadows.connect(lock, driver);
        assertEquals(ConnectionState.CONNECTED, states.get(states.size() - 1));
        assertEquals(de.alrilor.devices.ble.axa.GattCallback.LockStatus.LOCKED, axaStatus);

        driver.unlock();
        LockShadows.idle();
        assertFalse(lock.isLocked());
        assertEquals(de.alrilor.devices.ble.axa.GattCallback.LockStatus.UNLOCKED, axaStatus);

        lock.insertPlug();
        LockShadows.idle();
        assertEquals(de.alrilor.devices.ble.axa.GattCallback.LockStatus.LOCKABLE, axaStatus);

        driver.lock();
        LockShadows.idle();
        assertTrue(lock.isLocked());
        assertEquals(de.alrilor.devices.ble.axa.GattCallback.LockStatus.LOCKED, axaStatus);
    }

    @Test
    public void cloudBoxxUnlocksLocksAndReadsItsStates() {
        CloudBoxxBox box = new CloudBoxxBox("C0:FF:EE:00:00:44", 80, 12345);
        de.alrilor.devices.ble.cloudboxx.GattCallback driver = new de.alrilor.devices.ble.cloudboxx.GattCallback() {
            @Override
            protected void onConnectionStateChanged(ConnectionState state) {
                states.add(state);
            }

            @Override
            protected void onStatusUpdate(Status status) {
                boxStatus = status;
            }
        };

        LockShadows.connect(box, driver);
        assertEquals(ConnectionState.CONNECTED, states.get(states.size() - 1));
        assertEquals(LockedUnlocked.LOCKED, boxStatus.centralLock);
        assertEquals(LockedUnlocked.LOCKED, boxStatus.immobilizer);
        assertEquals(ClosedOpen.CLOSED, boxStatus.doors);
        assertEquals(OffOn.OFF, boxStatus.ignition);
        assertEquals(Card.IN, boxStatus.keyfob);
        assertEquals(Card.IN, boxStatus.card1);
        assertEquals(Card.NOT_AVAILABLE, boxStatus.card2);
        assertEquals(Integer.valueOf(80), boxStatus.fuelLevel);
        assertEquals(12345f, boxStatus.mileage, 0f);

        driver.unlock();
        LockShadows.idle();
        assertFalse(box.isLocked());
        assertEquals(LockedUnlocked.UNLOCKED, boxStatus.centralLock);
        assertEquals(LockedUnlocked.UNLOCKED, boxStatus.immobilizer);

        box.takeKeyfob();
        LockShadows.idle();
        assertEquals(Card.OUT, boxStatus.keyfob);

        driver.lock();
        LockShadows.idle();
        assertTrue(box.isLocked());
        assertEquals(LockedUnlocked.LOCKED, boxStatus.centralLock);
    }

}
