/*
 * Drives one lock through the base class's GATT queue. On setup it checks the device address,
 * reads the status, subscribes to status changes and then marks the connection ready. unlock and
 * lock queue a one-byte command write on the current link. Every status value passes through
 * interpretStatus, which caches the last known status and hands it to onStatusUpdate for
 * subclasses. The cache is cleared on disconnect and replayed when the connection becomes ready.
 */
package de.alrilor.devices.ble.axa;

import android.bluetooth.BluetoothGatt;

import de.alrilor.devices.ble.BasicGattCallback;
import de.alrilor.devices.ble.sequencer.Eventually;
import de.alrilor.devices.ble.sequencer.Notify;
import de.alrilor.devices.ble.sequencer.Read;
import de.alrilor.devices.ble.sequencer.Write;

/**
 * AXA lock. Commands are one byte: 0x01 unlock, 0x02 lock. The status is one byte: 0x00 unlocked,
 * 0x01 locked, 0x02 lockable (open, with the bolt free to be closed).
 */
public class GattCallback extends BasicGattCallback {

    public enum LockStatus {
        LOCKED,
        UNLOCKED,
        LOCKABLE
    }

    private final String macAddress;
    private LockStatus lastStatus;

    /**
     * Protected, so only subclasses and classes in this package can create it.
     */
    protected GattCallback(String macAddress) {
        this.macAddress = macAddress;
    }

    public void unlock() {
        // Without a current link the base enqueue logs the command and drops it.
        enqueue(new Write(UUIDS.SERVICE, UUIDS.COMMAND, new byte[]{0x01}).annotate("Write unlock command"));
    }

    public void lock() {
        enqueue(new Write(UUIDS.SERVICE, UUIDS.COMMAND, new byte[]{0x02}).annotate("Write lock command"));
    }

    @Override
    protected void initialize(BluetoothGatt gatt) {
        // The callback belongs to one lock; a link to any other device is dropped.
        String address = gatt.getDevice().getAddress();
        // equalsIgnoreCase, so a difference in letter case between the stored and the reported
        // address does not count.
        if (!macAddress.equalsIgnoreCase(address)) {
            log("Connected to " + address + " instead of " + macAddress + ", disconnecting");
            gatt.disconnect();
            return;
        }
        // The read and the notification share interpretStatus, so the first reading and later
        // changes update the same cache.
        enqueue(gatt, new Read(UUIDS.SERVICE, UUIDS.STATUS).with(this::interpretStatus).annotate("Read initial lock status"));
        enqueue(gatt, new Notify(UUIDS.SERVICE, UUIDS.STATUS).with(this::interpretStatus).annotate("Listen for lock status updates"));
        // Queued after the read and the notification, so connectionReady comes last in queue
        // order. Its byte argument is ignored.
        enqueue(gatt, new Eventually().with((g, b) -> connectionReady(g)));
    }

    @Override
    protected void requestCurrentStatus() {
        // Nothing is reported before a valid status has arrived.
        if (lastStatus != null) {
            onStatusUpdate(lastStatus);
        }
    }

    @Override
    protected void clear() {
        super.clear();
        // Reset so that a reconnect does not replay a status from the previous link.
        lastStatus = null;
    }

    private void interpretStatus(BluetoothGatt gatt, byte[] bytes) {
        // A null or empty value is ignored and leaves the cache as it was.
        if (bytes == null || bytes.length < 1) {
            return;
        }
        log("Received lock status: " + bytes[0]);

        LockStatus status;
        switch (bytes[0]) {
            case 0x00:
                status = LockStatus.UNLOCKED;
                break;
            case 0x01:
                status = LockStatus.LOCKED;
                break;
            case 0x02:
                status = LockStatus.LOCKABLE;
                break;
            // Any other byte returns early without touching the cache or calling the hook.
            default:
                return;
        }
        lastStatus = status;
        onStatusUpdate(status);
    }

    /**
     * Empty here; subclasses override it to receive every decoded status and each replay from
     * requestCurrentStatus.
     */
    protected void onStatusUpdate(LockStatus status) {
    }

}
