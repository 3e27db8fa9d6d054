/*
 * Drives a lock that exchanges encoded packages over one write characteristic and one notify
 * characteristic. initialize subscribes to notifications and then sends a key request. The first
 * KeyResponse marks the connection as authenticated, stores the session key and queues a status
 * request, a wait for its reply and the ready signal. Later packages update the cached lock and
 * battery values and fire the hooks, which requestCurrentStatus can replay. clear resets the key
 * and the flag, so each new connection has to authenticate again.
 */
package de.alrilor.devices.ble.omni;

import android.bluetooth.BluetoothGatt;

import de.alrilor.devices.ble.BasicGattCallback;
import de.alrilor.devices.ble.omni.packages.BasePackage;
import de.alrilor.devices.ble.omni.packages.KeyRequest;
import de.alrilor.devices.ble.omni.packages.KeyResponse;
import de.alrilor.devices.ble.omni.packages.LockResponse;
import de.alrilor.devices.ble.omni.packages.StatusRequest;
import de.alrilor.devices.ble.omni.packages.StatusResponse;
import de.alrilor.devices.ble.omni.packages.UnlockRequest;
import de.alrilor.devices.ble.omni.packages.UnlockResponse;
import de.alrilor.devices.ble.sequencer.Eventually;
import de.alrilor.devices.ble.sequencer.ExpectChange;
import de.alrilor.devices.ble.sequencer.Notify;
import de.alrilor.devices.ble.sequencer.Write;

import java.util.Arrays;

public class GattCallback extends BasicGattCallback {

    private final static byte INITIAL_CONNECTION_KEY = 0;

    /**
     * Taken from the KeyResponse and put into every status and unlock request, so a request built
     * before authentication carries 0.
     */
    private byte connectionKey = INITIAL_CONNECTION_KEY;
    private Boolean lastUnlocked;
    private Float lastBatteryVoltage;

    /**
     * Only the first KeyResponse counts as authentication, and any later one goes to
     * onPackageReceived.
     */
    private boolean didAuthenticate = false;

    private final String deviceSecret;

    protected GattCallback(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public void unlock(int code) {
        // The timestamp is the current Unix time in whole seconds.
        enqueue(new Write(UUIDS.SERVICE, UUIDS.WRITE, new UnlockRequest(connectionKey, code, getCurrentTimestamp()).toWire()).annotate("Write unlock command"));
    }

    @Override
    protected void requestCurrentStatus() {
        if (lastUnlocked != null) {
            onLockUpdate(lastUnlocked);
        }
        if (lastBatteryVoltage != null) {
            onBatteryUpdate(lastBatteryVoltage, getEstimatedBatteryPercent(lastBatteryVoltage));
        }
    }

    @Override
    public void initialize(BluetoothGatt gatt) {
        // The subscription is queued before the key request, so the reply to that request arrives
        // through onDataReceived.
        enqueue(gatt, new Notify(UUIDS.SERVICE, UUIDS.NOTIFY, UUIDS.DESCRIPTOR).with(this::onDataReceived).annotate("Listen for packages"));
        enqueue(gatt, new Write(UUIDS.SERVICE, UUIDS.WRITE, new KeyRequest(deviceSecret).toWire()).annotate("Write device secret"));
    }

    private void onDataReceived(BluetoothGatt gatt, byte[] rawPackage) {
        BasePackage basePackage = BasePackage.fromWire(rawPackage);
        if (basePackage == null) {
            // Retry without the trailing byte
            basePackage = BasePackage.fromWire(Arrays.copyOf(rawPackage, rawPackage.length - 1));

        }
        if (basePackage == null) {
            return;
        }

        if (!didAuthenticate && basePackage instanceof KeyResponse) {
            didAuthenticate = true;
            connectionKey = ((KeyResponse) basePackage).getKey();
            onAuthenticated(gatt);
        } else {
            onPackageReceived(basePackage);
        }
    }

    private void onAuthenticated(BluetoothGatt gatt) {
        enqueue(gatt, new Write(UUIDS.SERVICE, UUIDS.WRITE, new StatusRequest(connectionKey).toWire()).annotate("Write status request command"));
        // Placed between the status request and the ready signal, so connectionReady comes only
        // after ExpectChange on the notify characteristic has finished.
        enqueue(gatt, new ExpectChange(UUIDS.NOTIFY).annotate("Waiting for initial status update"));
        enqueue(gatt, new Eventually().with((g, b) -> connectionReady(g)));
    }

    private void onPackageReceived(BasePackage basePackage) {
        log(basePackage.toString());
        // Separate ifs rather than else-if, and each response type writes lastUnlocked before the
        // hook fires.
        if (basePackage instanceof UnlockResponse) {
            lastUnlocked = ((UnlockResponse) basePackage).isUnlocked();
            onLockUpdate(lastUnlocked);
        }
        if (basePackage instanceof LockResponse) {
            // Inverted so that lastUnlocked always means unlocked, whichever response type set it.
            lastUnlocked = !((LockResponse) basePackage).isLocked();
            onLockUpdate(lastUnlocked);
        }
        if (basePackage instanceof StatusResponse) {
            StatusResponse statusResponse = (StatusResponse) basePackage;
            lastUnlocked = statusResponse.isUnlocked();
            onLockUpdate(lastUnlocked);
            lastBatteryVoltage = statusResponse.getBatteryVoltage();
            onBatteryUpdate(lastBatteryVoltage, getEstimatedBatteryPercent(lastBatteryVoltage));
        }
    }

    /**
     * Each volt above 3.2 adds 100 percent, so 3.7 V gives about 50, while 3.0 V gives -20, which
     * is clamped to 0, and 4.5 V gives 130, which is clamped to 100.
     */
    private float getEstimatedBatteryPercent(float batteryVoltage) {
        // From 0% at 3.2 volt to 100% at 4.2 volt
        return Math.min(Math.max((batteryVoltage - 3.2f) * 100, 0), 100);
    }

    @Override
    protected void clear() {
        // The fields are reset before super.clear runs.
        connectionKey = INITIAL_CONNECTION_KEY;
        lastUnlocked = null;
        lastBatteryVoltage = null;
        didAuthenticate = false;
        super.clear();
    }

    private int getCurrentTimestamp() {
        // Milliseconds are divided down to seconds and then cast to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    protected void onLockUpdate(boolean unlocked) {
    }

    protected void onBatteryUpdate(float voltage, float percentage) {
    }
}
