// Stand-in for an Omni bike lock: answers the Omni packages over GATT from the lock state it keeps.
package standins.locks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

/**
 * Packages are [0xA5][key][command][n][payload of n bytes][XOR of the bytes before]. A key
 * request with the lock's secret gets a fresh connection key for this connection (a wrong secret
 * ends the link); a status request with that key gets the lock state and the battery voltage in
 * millivolts; an unlock request with that key opens the lock, one with any other key is refused.
 * The lock is closed by hand only.
 */
public class OmniLock extends GattLock {

    public static final UUID SERVICE = UUID.fromString("c5bc3332-0001-4cb5-8774-e8bcf6f8e4dd");
    public static final UUID WRITE = UUID.fromString("c5bc3332-0002-4cb5-8774-e8bcf6f8e4dd");
    public static final UUID NOTIFY = UUID.fromString("c5bc3332-0003-4cb5-8774-e8bcf6f8e4dd");

    private static final byte START = (byte) 0xA5;
    private static final byte KEY_REQUEST = 0x11;
    private static final byte KEY_RESPONSE = 0x12;
    private static final byte UNLOCK_REQUEST = 0x21;
    private static final byte UNLOCK_RESPONSE = 0x22;
    private static final byte STATUS_REQUEST = 0x31;
    private static final byte STATUS_RESPONSE = 0x32;
    private static final byte LOCK_RESPONSE = 0x42;

    private final String secret;
    private final BluetoothGattCharacteristic notify;
    private final Random random = new Random();
    private boolean unlocked;
    private int batteryMillivolts;
    private byte connectionKey;

    public OmniLock(String address, String secret, boolean unlocked, int batteryMillivolts) {
        super(address);
        this.secret = secret;
        this.unlocked = unlocked;
        this.batteryMillivolts = batteryMillivolts;
        BluetoothGattService service = addService(SERVICE);
        addCharacteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        notify = addCharacteristic(service, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Someone pushes the lock shut.
     */
    public void closeByHand() {
        unlocked = false;
        update(notify, pack(connectionKey, LOCK_RESPONSE, new byte[]{1}));
    }

    @Override
    protected void onConnected() {
        connectionKey = 0;
    }

    @Override
    protected int onWrite(UUID characteristic, byte[] value) {
        if (!WRITE.equals(characteristic) || !isValid(value)) {
            return BluetoothGatt.GATT_SUCCESS;
        }
        byte key = value[1];
        byte[] payload = Arrays.copyOfRange(value, 4, value.length - 1);
        switch (value[2]) {
            case KEY_REQUEST:
                if (!secret.equals(new String(payload, StandardCharsets.UTF_8))) {
                    dropLink();
                    break;
                }
                connectionKey = (byte) (1 + random.nextInt(255));
                update(notify, pack((byte) 0, KEY_RESPONSE, new byte[]{connectionKey}));
                break;
            case STATUS_REQUEST:
                if (isConnectionKey(key)) {
                    update(notify, pack(key, STATUS_RESPONSE, new byte[]{
                            (byte) (unlocked ? 1 : 0), (byte) (batteryMillivolts >> 8), (byte) batteryMillivolts}));
                }
                break;
            case UNLOCK_REQUEST:
                if (isConnectionKey(key)) {
                    unlocked = true;
                }
                update(notify, pack(key, UNLOCK_RESPONSE, new byte[]{(byte) (isConnectionKey(key) ? 1 : 0)}));
                break;
            default:
                break;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private boolean isConnectionKey(byte key) {
        return connectionKey != 0 && key == connectionKey;
    }

    private static boolean isValid(byte[] value) {
        return value.length >= 5 && value[0] == START && value.length == 5 + (value[3] & 0xFF)
                && value[value.length - 1] == xor(value, value.length - 1);
    }

    private static byte[] pack(byte key, byte command, byte[] payload) {
        byte[] wire = new byte[5 + payload.length];
        wire[0] = START;
        wire[1] = key;
        wire[2] = command;
        wire[3] = (byte) payload.length;
        System.arraycopy(payload, 0, wire, 4, payload.length);
        wire[wire.length - 1] = xor(wire, wire.length - 1);
        return wire;
    }

    private static byte xor(byte[] bytes, int length) {
        byte result = 0;
        for (int i = 0; i < length; i++) {
            result ^= bytes[i];
        }
        return result;
    }

}
