/*
 * Runs lock connection helpers against simulated Bluetooth locks the way a booking screen does.
 * Each test builds a DeviceData with one lock's data filled in, and LockPhone.open picks the
 * helper for it and registers it against the simulated lock. The phone records connection
 * statuses, lock states, battery levels and car state, which the tests read with last or directly.
 * Every helper action or change made on the lock is followed by run() before the assertions. A
 * shared routine checks the two i-Lock-it versions with the same lock, unlock and battery steps.
 */
package de.torralix.fleetbutler.locks;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Base64;

import de.torralix.fleetbutler.helper.AxaLockConnectionHelper;
import de.torralix.fleetbutler.helper.CloudBoxxConnectionHelper;
import de.torralix.fleetbutler.helper.ILockItV1ConnectionHelper;
import de.torralix.fleetbutler.helper.ILockItV2ConnectionHelper;
import de.torralix.fleetbutler.helper.OmniLockConnectionHelper;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler_sdk.models.AxaLockData;
import de.torralix.fleetbutler_sdk.models.CloudBoxxData;
import de.torralix.fleetbutler_sdk.models.DeviceData;
import de.torralix.fleetbutler_sdk.models.EnumInOutState;
import de.torralix.fleetbutler_sdk.models.EnumLockState;
import de.torralix.fleetbutler_sdk.models.EnumOnOffState;
import de.torralix.fleetbutler_sdk.models.EnumOpenCloseState;
import de.torralix.fleetbutler_sdk.models.ILockItV2Data;
import de.torralix.fleetbutler_sdk.models.MoveloData;
import de.torralix.fleetbutler_sdk.models.OmniBikeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standins.locks.AxaLock;
import standins.locks.CloudBoxxBox;
import standins.locks.ILockItLock;
import standins.locks.ILockItV1Lock;
import standins.locks.ILockItV2Lock;
import standins.locks.OmniLock;

import static de.torralix.fleetbutler.helper.VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_LOCKABLE_BY_HAND_ONLY;
import static de.torralix.fleetbutler.helper.VehicleConnectionHelper.BikeLockState.LOCKABLE;
import static de.torralix.fleetbutler.helper.VehicleConnectionHelper.BikeLockState.LOCKED;
import static de.torralix.fleetbutler.helper.VehicleConnectionHelper.BikeLockState.UNLOCKED;
import static de.torralix.fleetbutler.helper.VehicleConnectionHelper.ConnectionStatus.CONNECTED;
import static de.torralix.fleetbutler.helper.VehicleConnectionHelper.ConnectionStatus.DISCONNECTED;
import static de.torralix.fleetbutler.locks.LockPhone.last;
import static de.torralix.fleetbutler.locks.LockPhone.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The lock jobs the way a booking screen runs them: the booking's device data picks the helper,
 * registering connects to the lock in range, then the screen's unlock, lock and lockable actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockJobsTest {

    /**
     * The base64 form is what the booking data carries; the raw bytes are what the simulated locks
     * hold.
     */
    private static final byte[] SECRET = {0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80};
    private static final String SECRET_BASE64 = Base64.encodeToString(SECRET, Base64.NO_WRAP);

    /**
     * JUnit makes a new test instance for each test, so each test starts with a fresh phone and
     * empty records.
     */
    private final LockPhone phone = new LockPhone();

    /** Unlock an Omni lock; it is closed by hand only. */
    @Test
    public void omniLockIsUnlockedAndOnlyClosedByHand() {
        OmniLock lock = new OmniLock("C0:FF:EE:00:00:40", "omni-secret", false, 3950);
        // Only the omni field of the device data is set, which selects the Omni helper.
        VehicleConnectionHelper helper = phone.open(40, omni("omni-secret"), lock);

        assertTrue(helper instanceof OmniLockConnectionHelper);
        assertEquals(CONNECTED, last(phone.connection));
        assertEquals(LOCKED, last(phone.lockStates));
        assertEquals(Integer.valueOf(75), last(phone.battery));

        helper.openCar(phone.screen);
        run();
        assertTrue(lock.isUnlocked());
        assertEquals(UNLOCKED, last(phone.lockStates));

        // Omni locks can only be closed by hand, so closeCar reports a cancelled close and the
        // lock stays open.
        helper.closeCar(phone.screen, false);
        run();
        assertTrue(lock.isUnlocked());
        assertEquals(CANCELED_CLOSE_DUE_TO_LOCKABLE_BY_HAND_ONLY, last(phone.lockStates));

        // Closing by hand is picked up from the lock and reported as LOCKED.
        lock.closeByHand();
        run();
        assertEquals(LOCKED, last(phone.lockStates));

        // A package the lock sends with one byte too many is still read; one with a bad checksum
        // is dropped.
        BluetoothGattCharacteristic packages = phone.gatt.getService(OmniLock.SERVICE).getCharacteristic(OmniLock.NOTIFY);
        // The sixth byte is the XOR of the five before it; the trailing zero is the one byte too
        // many.
        byte[] unlocked = {(byte) 0xA5, 0, 0x22, 1, 1, (byte) (0xA5 ^ 0x22 ^ 1 ^ 1), 0};
        phone.driver.onCharacteristicChanged(phone.gatt, packages, unlocked);
        run();
        assertEquals(UNLOCKED, last(phone.lockStates));
        // 0x55 is not the XOR of the first five bytes, so the package is dropped and the state
        // stays UNLOCKED from the package before.
        byte[] lockedBadChecksum = {(byte) 0xA5, 0, 0x42, 1, 1, 0x55};
        phone.driver.onCharacteristicChanged(phone.gatt, packages, lockedBadChecksum);
        run();
        assertEquals(UNLOCKED, last(phone.lockStates));
    }

    /** A lock that refuses the booking's secret or key is never reported connected, and stays shut. */
    @Test
    public void wrongCredentialsNeverConnect() {
        OmniLock omniLock = new OmniLock("C0:FF:EE:00:00:40", "omni-secret", false, 3950);
        VehicleConnectionHelper omni = phone.open(401, omni("not-the-secret"), omniLock);
        omni.openCar(phone.screen);
        run();
        // Checks the whole history, not only the last status, so even a brief connected report
        // would fail.
        assertFalse(phone.connection.contains(CONNECTED));
        assertEquals(DISCONNECTED, last(phone.connection));
        assertFalse(omniLock.isUnlocked());

        // A separate phone keeps the records of the Omni part out of this part's assertions.
        LockPhone other = new LockPhone();
        ILockItV2Lock iLockIt = new ILockItV2Lock("C0:FF:EE:00:00:42", SECRET, "seed-42", true, 80);
        // A four-byte key that differs from the SECRET the lock holds.
        VehicleConnectionHelper v2 = other.open(411, iLockItV2(Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.NO_WRAP)), iLockIt);
        v2.openCar(other.screen);
        run();
        assertFalse(other.connection.contains(CONNECTED));
        assertEquals(DISCONNECTED, last(other.connection));
        // The lock was built locked and must stay so.
        assertTrue(iLockIt.isLocked());
    }

    /** i-Lock-it v1: lock and unlock, read the lock state and the battery. */
    @Test
    public void iLockItV1LocksUnlocksAndReportsStateAndBattery() {
        ILockItV1Lock lock = new ILockItV1Lock("C0:FF:EE:00:00:41", SECRET, true, 80);
        MoveloData data = new MoveloData();
        data.lockIdentifier = lock.getAddress();
        data.lockSecretKey = SECRET_BASE64;
        DeviceData deviceData = new DeviceData();
        // Only the movelo field is set, which selects the version 1 helper.
        deviceData.movelo = data;

        VehicleConnectionHelper helper = phone.open(41, deviceData, lock);
        assertTrue(helper instanceof ILockItV1ConnectionHelper);
        locksUnlocksAndReports(helper, lock);
    }

    /** i-Lock-it v2 (challenge answered with key and seed). */
    @Test
    public void iLockItV2LocksUnlocksAndReportsStateAndBattery() {
        ILockItV2Lock lock = new ILockItV2Lock("C0:FF:EE:00:00:42", SECRET, "seed-42", true, 80);

        // The iLockItV2 field selects the version 2 helper; its key is SECRET in base64, matching
        // the lock.
        VehicleConnectionHelper helper = phone.open(42, iLockItV2(SECRET_BASE64), lock);
        assertTrue(helper instanceof ILockItV2ConnectionHelper);
        locksUnlocksAndReports(helper, lock);
    }

    /** Unlock an AXA lock, see it become lockable with the plug in, lock it. */
    @Test
    public void axaLockUnlocksBecomesLockableAndLocks() {
        AxaLock lock = new AxaLock("C0:FF:EE:00:00:43", true);
        AxaLockData data = new AxaLockData();
        data.macAddress = lock.getAddress();
        DeviceData deviceData = new DeviceData();
        deviceData.axaLock = data;

        VehicleConnectionHelper helper = phone.open(43, deviceData, lock);
        assertTrue(helper instanceof AxaLockConnectionHelper);
        assertEquals(CONNECTED, last(phone.connection));
        assertEquals(LOCKED, last(phone.lockStates));

        helper.openCar(phone.screen);
        run();
        assertFalse(lock.isLocked());
        assertEquals(UNLOCKED, last(phone.lockStates));

        // Enabling lockable mode alone does not change the state; LOCKABLE is reported only once
        // the plug is in.
        helper.enableLockableMode(phone.screen);
        run();
        assertEquals(UNLOCKED, last(phone.lockStates));
        lock.insertPlug();
        run();
        assertEquals(LOCKABLE, last(phone.lockStates));

        helper.closeCar(phone.screen, false);
        run();
        assertTrue(lock.isLocked());
        assertEquals(LOCKED, last(phone.lockStates));
    }

    /** The CloudBoxx box's states reach the car state; unlock and lock the car. */
    @Test
    public void cloudBoxxStatesReachTheCarState() {
        // The 80 and 12345 given to the box come back as fuel and mileage in the car state.
        CloudBoxxBox box = new CloudBoxxBox("C0:FF:EE:00:00:44", 80, 12345);
        CloudBoxxData data = new CloudBoxxData();
        data.macAddress = box.getAddress();
        DeviceData deviceData = new DeviceData();
        // Only the invers field is set, which selects the CloudBoxx helper.
        deviceData.invers = data;

        VehicleConnectionHelper helper = phone.open(44, deviceData, box);
        assertTrue(helper instanceof CloudBoxxConnectionHelper);
        assertEquals(CONNECTED, last(phone.connection));
        assertEquals(EnumLockState.LOCKED, phone.carState.centralLock);
        assertEquals(EnumLockState.LOCKED, phone.carState.immobilizer);
        assertEquals(EnumOpenCloseState.CLOSED, phone.carState.doors);
        assertEquals(EnumOnOffState.OFF, phone.carState.ignition);
        assertEquals(EnumInOutState.IN, phone.carState.keyfob);
        assertEquals(EnumInOutState.IN, phone.carState.card1);
        assertEquals(EnumInOutState.UNKNOWN, phone.carState.card2);
        assertEquals(Integer.valueOf(80), phone.carState.fuel);
        assertEquals(12345f, phone.carState.mileage, 0f);

        helper.openCar(phone.screen);
        run();
        assertFalse(box.isLocked());
        assertEquals(EnumLockState.UNLOCKED, phone.carState.centralLock);
        assertEquals(EnumLockState.UNLOCKED, phone.carState.immobilizer);

        // Taking the keyfob out of the box is reported as OUT without any helper call.
        box.takeKeyfob();
        run();
        assertEquals(EnumInOutState.OUT, phone.carState.keyfob);

        helper.closeCar(phone.screen, false);
        run();
        assertTrue(box.isLocked());
        // The helper's own car state agrees with what the phone recorded, and the keyfob stays OUT
        // after locking.
        assertEquals(EnumLockState.LOCKED, helper.getCarState().centralLock);
        assertEquals(EnumInOutState.OUT, helper.getCarState().keyfob);
    }

    /**
     * Expects a lock that starts locked at 80 percent battery, as both i-Lock-it tests build it.
     */
    private void locksUnlocksAndReports(VehicleConnectionHelper helper, ILockItLock lock) {
        assertEquals(CONNECTED, last(phone.connection));
        assertEquals(LOCKED, last(phone.lockStates));
        assertEquals(Integer.valueOf(80), last(phone.battery));

        helper.openCar(phone.screen);
        run();
        assertFalse(lock.isLocked());
        assertEquals(UNLOCKED, last(phone.lockStates));

        helper.closeCar(phone.screen, false);
        run();
        assertTrue(lock.isLocked());
        assertEquals(LOCKED, last(phone.lockStates));

        // A battery change made on the lock reaches both the recorded battery levels and the
        // helper's lockBatteryLevel.
        lock.setBatteryPercent(42);
        run();
        assertEquals(Integer.valueOf(42), last(phone.battery));
        assertEquals(Integer.valueOf(42), helper.getCarState().lockBatteryLevel);
    }

    /**
     * The address matches the Omni lock built in the tests, so only the secret decides whether the
     * lock accepts the booking.
     */
    private static DeviceData omni(String secret) {
        OmniBikeData data = new OmniBikeData();
        data.macAddress = "C0:FF:EE:00:00:40";
        data.secret = secret;
        DeviceData deviceData = new DeviceData();
        deviceData.omniBike = data;
        return deviceData;
    }

    /**
     * Identifier and seed match the version 2 lock built in the tests, so only the key decides
     * whether it connects.
     */
    private static DeviceData iLockItV2(String key) {
        ILockItV2Data data = new ILockItV2Data();
        data.identifier = "C0:FF:EE:00:00:42";
        data.key = key;
        data.seed = "seed-42";
        DeviceData deviceData = new DeviceData();
        deviceData.iLockItV2 = data;
        return deviceData;
    }

}
