package de.alrilor.devices.ble;

import android.app.Application;

import de.alrilor.devices.ble.omni.GattCallback;
import de.alrilor.devices.common.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standins.locks.OmniLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 40: the Omni driver gets a key, reads the status and unlocks the lock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OmniLockTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:40";

    private final List<ConnectionState> states = new ArrayList<>();
    private final List<Boolean> unlocked = new ArrayList<>();
    private float batteryVoltage;
    private float batteryPercent;

    @Test
    public void getsAKeyReadsTheStatusAndUnlocks() {
        OmniLock lock = new OmniLock(ADDRESS, "omni-secret", false, 3950);
        GattCallback driver = driver("omni-secret");

        LockShadows.connect(lock, driver);
        assertEquals(ConnectionState.CONNECTED, states.get(states.size() - 1));
        assertEquals(Boolean.FALSE, unlocked.get(unlocked.size() - 1));
        assertEquals(3.95f, batteryVoltage, 0.001f);
        assertEquals(75f, batteryPercent, 0.01f);

        driver.unlock(0);
        LockShadows.idle();
        assertTrue(lock.isUnlocked());
        assertEquals(Boolean.TRUE, unlocked.get(unlocked.size() - 1));

        lock.closeByHand();
        LockShadows.idle();
        assertEquals(Boolean.FALSE, unlocked.get(unlocked.size() - 1));

        driver.disconnect();
        LockShadows.idle();
        assertEquals(ConnectionState.DISCONNECTED, states.get(states.size() - 1));
    }

    @Test
    public void aWrongSecretGetsNoKey() {
        OmniLock lock = new OmniLock(ADDRESS, "omni-secret", false, 3950);
        GattCallback driver = driver("not-the-secret");

        LockShadows.connect(lock, driver);
        driver.unlock(0);
        LockShadows.idle();

        assertFalse(states.contains(ConnectionState.CONNECTED));
        assertEquals(ConnectionState.DISCONNECTED, states.get(states.size() - 1));
        assertFalse(lock.isUnlocked());
    }

    private GattCallback driver(String secret) {
        return new GattCallback(secret) {
            @Override
            protected void onConnectionStateChanged(ConnectionState state) {
                states.add(state);
            }

            @Override
            protected void onLockUpdate(boolean isUnlocked) {
                unlocked.add(isUnlocked);
            }

            @Override
            protected void onBatteryUpdate(float voltage, float percentage) {
                batteryVoltage = voltage;
                batteryPercent = percentage;
            }
        };
    }

}
