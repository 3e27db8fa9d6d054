// Stand-in for an AXA bike lock: lock commands and lock status over GATT, from the state it keeps.
package standins.locks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Commands: 0x01 unlock, 0x02 lock. Status: 0x00 unlocked, 0x01 locked, 0x02 lockable (open,
 * with the bolt free to be closed).
 */
public class AxaLock extends GattLock {

    public static final UUID SERVICE = UUID.fromString("da6bfb08-0001-4432-ab3c-c871d1a7056d");
    public static final UUID COMMAND = UUID.fromString("da6bfb08-0002-4432-ab3c-c871d1a7056d");
    public static final UUID STATUS = UUID.fromString("da6bfb08-0003-4432-ab3c-c871d1a7056d");

    private static final byte UNLOCKED = 0x00;
    private static final byte LOCKED = 0x01;
    private static final byte LOCKABLE = 0x02;

    private final BluetoothGattCharacteristic status;
    private byte state;

    public AxaLock(String address, boolean locked) {
        super(address);
        BluetoothGattService service = addService(SERVICE);
        addCharacteristic(service, COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE);
        status = addCharacteristic(service, STATUS, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        setState(locked ? LOCKED : UNLOCKED);
    }

    public boolean isLocked() {
        return state == LOCKED;
    }

    /**
     * The rider puts the plug in: an open lock can now be closed.
     */
    public void insertPlug() {
        if (state == UNLOCKED) {
            setState(LOCKABLE);
        }
    }

    @Override
    protected int onWrite(UUID characteristic, byte[] value) {
        if (!COMMAND.equals(characteristic)) {
            return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        if (value.length == 1 && value[0] == 0x01) {
            setState(UNLOCKED);
        } else if (value.length == 1 && value[0] == 0x02) {
            setState(LOCKED);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private void setState(byte state) {
        this.state = state;
        update(status, new byte[]{state});
    }

}
