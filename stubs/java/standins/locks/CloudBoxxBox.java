// Stand-in for a CloudBoxx box in a car: central lock, immobilizer and the car's status over GATT,
// from the car state it keeps.
package standins.locks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * A parked car: the doors are closed, the ignition is off, card 1 is in and there is no holder for
 * card 2. Commands: 0x01 unlock (opens the central lock and releases the immobilizer), 0x02 lock. The
 * status is 12 bytes: central lock, immobilizer (0 unlocked, 1 locked), doors (0 closed, 1 open),
 * ignition (0 off, 1 on), keyfob, card 1, card 2 (0 out, 1 in, 2 no holder), fuel level in percent,
 * then the mileage in km as 4 big-endian bytes.
 */
public class CloudBoxxBox extends GattLock {

    public static final UUID SERVICE = UUID.fromString("3e3d45fe-0001-4384-8ac6-415ea5f70cd2");
    public static final UUID COMMAND = UUID.fromString("3e3d45fe-0002-4384-8ac6-415ea5f70cd2");
    public static final UUID STATUS = UUID.fromString("3e3d45fe-0003-4384-8ac6-415ea5f70cd2");

    private static final byte CLOSED = 0;
    private static final byte OFF = 0;
    private static final byte IN = 1;
    private static final byte NO_HOLDER = 2;

    private final BluetoothGattCharacteristic status;
    private final int fuelPercent;
    private final long mileageKm;
    private boolean locked = true;
    private boolean keyfobIn = true;

    public CloudBoxxBox(String address, int fuelPercent, long mileageKm) {
        super(address);
        this.fuelPercent = fuelPercent;
        this.mileageKm = mileageKm;
        BluetoothGattService service = addService(SERVICE);
        addCharacteristic(service, COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE);
        status = addCharacteristic(service, STATUS, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        publish();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * The driver takes the keyfob out of its holder.
     */
    public void takeKeyfob() {
        keyfobIn = false;
        publish();
    }

    @Override
    protected int onWrite(UUID characteristic, byte[] value) {
        if (!COMMAND.equals(characteristic)) {
            return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        if (value.length == 1 && (value[0] == 0x01 || value[0] == 0x02)) {
            locked = value[0] == 0x02;
            publish();
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private void publish() {
        byte lock = (byte) (locked ? 1 : 0);
        update(status, new byte[]{
                lock, lock,
                CLOSED,
                OFF,
                (byte) (keyfobIn ? 1 : 0), IN, NO_HOLDER,
                (byte) fuelPercent,
                (byte) (mileageKm >> 24), (byte) (mileageKm >> 16), (byte) (mileageKm >> 8), (byte) mileageKm
        });
    }

}
