package de.alrilor.devices.ble.cloudboxx;

import android.bluetooth.BluetoothGatt;

import de.alrilor.devices.ble.BasicGattCallback;
import de.alrilor.devices.ble.cloudboxx.states.Card;
import de.alrilor.devices.ble.cloudboxx.states.ClosedOpen;
import de.alrilor.devices.ble.cloudboxx.states.LockedUnlocked;
import de.alrilor.devices.ble.cloudboxx.states.OffOn;
import de.alrilor.devices.ble.cloudboxx.states.Status;
import de.alrilor.devices.ble.sequencer.Eventually;
import de.alrilor.devices.ble.sequencer.Notify;
import de.alrilor.devices.ble.sequencer.Read;
import de.alrilor.devices.ble.sequencer.Write;

/**
 * CloudBoxx box in a car. Commands are one byte: 0x01 unlock (opens the central lock and releases
 * the immobilizer), 0x02 lock. The status has 12 bytes:
 * <pre>
 *   [0] central lock, [1] immobilizer   0x00 unlocked, 0x01 locked, else unknown
 *   [2] doors                           0x00 closed, 0x01 open, else unknown
 *   [3] ignition                        0x00 off, 0x01 on, else unknown
 *   [4] keyfob, [5] card 1, [6] card 2  0x00 out, 0x01 in, else not available
 *   [7] fuel level in percent           0xFF unknown
 *   [8..11] mileage in km, big-endian   0xFFFFFFFF unknown
 * </pre>
 */
public class GattCallback extends BasicGattCallback {

    private static final int STATUS_LENGTH = 12;

    private Status lastStatus;

    protected GattCallback() {
    }

    public void unlock() {
        enqueue(new Write(UUIDS.SERVICE, UUIDS.COMMAND, new byte[]{0x01}).annotate("Write unlock command"));
    }

    public void lock() {
        enqueue(new Write(UUIDS.SERVICE, UUIDS.COMMAND, new byte[]{0x02}).annotate("Write lock command"));
    }

    @Override
    protected void initialize(BluetoothGatt gatt) {
        enqueue(gatt, new Read(UUIDS.SERVICE, UUIDS.STATUS).with(this::interpretStatus).annotate("Read initial status"));
        enqueue(gatt, new Notify(UUIDS.SERVICE, UUIDS.STATUS).with(this::interpretStatus).annotate("Listen for status updates"));
        enqueue(gatt, new Eventually().with((g, b) -> connectionReady(g)));
    }

    @Override
    protected void requestCurrentStatus() {
        if (lastStatus != null) {
            onStatusUpdate(lastStatus);
        }
    }

    @Override
    protected void clear() {
        super.clear();
        lastStatus = null;
    }

    private void interpretStatus(BluetoothGatt gatt, byte[] bytes) {
        if (bytes == null || bytes.length < STATUS_LENGTH) {
            return;
        }
        Status status = new Status();
        status.centralLock = toLockedUnlocked(bytes[0]);
        status.immobilizer = toLockedUnlocked(bytes[1]);
        status.doors = bytes[2] == 0x00 ? ClosedOpen.CLOSED : bytes[2] == 0x01 ? ClosedOpen.OPEN : ClosedOpen.UNKNOWN;
        status.ignition = bytes[3] == 0x00 ? OffOn.OFF : bytes[3] == 0x01 ? OffOn.ON : OffOn.UNKNOWN;
        status.keyfob = toCard(bytes[4]);
        status.card1 = toCard(bytes[5]);
        status.card2 = toCard(bytes[6]);
        if (bytes[7] != (byte) 0xFF) {
            status.fuelLevel = bytes[7] & 0xFF;
        }
        long mileage = ((bytes[8] & 0xFFL) << 24) | ((bytes[9] & 0xFFL) << 16) | ((bytes[10] & 0xFFL) << 8) | (bytes[11] & 0xFFL);
        if (mileage != 0xFFFFFFFFL) {
            status.mileage = (float) mileage;
        }
        log("Received status: central lock " + status.centralLock + ", immobilizer " + status.immobilizer);
        lastStatus = status;
        onStatusUpdate(status);
    }

    private static LockedUnlocked toLockedUnlocked(byte value) {
        return value == 0x00 ? LockedUnlocked.UNLOCKED : value == 0x01 ? LockedUnlocked.LOCKED : LockedUnlocked.UNKNOWN;
    }

    private static Card toCard(byte value) {
        return value == 0x00 ? Card.OUT : value == 0x01 ? Card.IN : Card.NOT_AVAILABLE;
    }

    protected void onStatusUpdate(Status status) {
    }

}
