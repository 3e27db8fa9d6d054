// Stand-in for an i-Lock-it bike lock (v1 and v2 share this part): lock commands, lock state and
// battery level over GATT, computed from the state it keeps.
package standins.locks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * The app must authenticate first (how is up to the version); until then commands are refused
 * with GATT_INSUFFICIENT_AUTHENTICATION, and a failed authentication ends the link. Commands: 0x01
 * unlock, 0x02 lock. State: 0x00 unlocked, 0x01 locked. The battery level is the standard one, in
 * percent.
 */
public abstract class ILockItLock extends GattLock {

    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private final UUID activate;
    private final UUID authentication;
    private final BluetoothGattCharacteristic state;
    private final BluetoothGattCharacteristic batteryLevel;
    private boolean locked;
    private int batteryPercent;
    private boolean authenticated;

    protected ILockItLock(String address, UUID controlService, UUID activate, UUID authentication, UUID state,
                          boolean locked, int batteryPercent) {
        super(address);
        this.activate = activate;
        this.authentication = authentication;
        BluetoothGattService control = addService(controlService);
        addCharacteristic(control, activate, BluetoothGattCharacteristic.PROPERTY_WRITE);
        addCharacteristic(control, authentication, BluetoothGattCharacteristic.PROPERTY_WRITE);
        this.state = addCharacteristic(control, state, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService battery = addService(BATTERY_SERVICE);
        this.batteryLevel = addCharacteristic(battery, BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        this.locked = locked;
        this.batteryPercent = batteryPercent;
        update(this.state, new byte[]{(byte) (locked ? 1 : 0)});
        update(this.batteryLevel, new byte[]{(byte) batteryPercent});
    }

    public boolean isLocked() {
        return locked;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
        update(batteryLevel, new byte[]{(byte) batteryPercent});
    }

    /**
     * Whether the value written to the authentication characteristic is right for this connection.
     */
    protected abstract boolean isAuthentic(byte[] value);

    @Override
    protected void onConnected() {
        authenticated = false;
    }

    @Override
    protected int onWrite(UUID characteristic, byte[] value) {
        if (authentication.equals(characteristic)) {
            authenticated = isAuthentic(value);
            if (!authenticated) {
                dropLink();
                return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
            }
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (activate.equals(characteristic)) {
            if (!authenticated) {
                return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
            }
            if (value.length == 1 && (value[0] == 0x01 || value[0] == 0x02)) {
                locked = value[0] == 0x02;
                update(state, new byte[]{(byte) (locked ? 1 : 0)});
            }
            return BluetoothGatt.GATT_SUCCESS;
        }
        return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
    }

}
