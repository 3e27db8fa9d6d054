// Stand-in for the Bluetooth locks (Omni, i-Lock-it v1/v2, AXA) and the CloudBoxx car box: the
// device side of a GATT connection, shared by the plain lock stand-ins in this folder.
package standins.locks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import standins.GattRelay;
import standins.GattRelay.Outbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A lock is a set of GATT services whose characteristic objects are shared with the client: a
 * read returns the value a characteristic holds, a write reaches the lock through {@link #onWrite}.
 * The Bluetooth stack (Robolectric's shadows) calls the callback that {@link #link} returns; it lets
 * the lock act first and hands each result on to the app's callback later, on the main looper, the
 * way a real stack delivers GATT callbacks on another thread. Notifications reach the app only on
 * characteristics whose client configuration it has switched on in this connection.
 */
public abstract class GattLock {

    public static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** HCI reason "remote user terminated connection", reported when the lock ends a link. */
    private static final int REMOTE_USER_TERMINATED = 0x13;

    private final String address;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Outbox outbox = new Outbox();
    private BluetoothGatt gatt;
    private BluetoothGattCallback client;

    protected GattLock(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    public List<BluetoothGattCharacteristic> getNotifyingCharacteristics() {
        List<BluetoothGattCharacteristic> notifying = new ArrayList<>();
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notifying.add(characteristic);
                }
            }
        }
        return notifying;
    }

    /**
     * Takes a new GATT client. Returns the callback the stack must call instead of the client's.
     */
    public BluetoothGattCallback link(BluetoothGatt gatt, BluetoothGattCallback client) {
        this.gatt = gatt;
        this.client = client;
        return new Link();
    }

    /**
     * A write from the app. Returns the GATT status the app gets for it.
     */
    protected abstract int onWrite(UUID characteristic, byte[] value);

    /**
     * A new connection: session values start over here.
     */
    protected void onConnected() {
    }

    protected BluetoothGattService addService(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    protected BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /**
     * Sets the value a read returns and, if the app subscribed, notifies it.
     */
    @SuppressWarnings("deprecation")
    protected void update(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        BluetoothGattDescriptor configuration = characteristic.getDescriptor(CLIENT_CONFIGURATION);
        if (client == null || configuration == null
                || !Arrays.equals(configuration.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        BluetoothGatt gatt = this.gatt;
        BluetoothGattCallback client = this.client;
        byte[] sent = value.clone();
        outbox.deliver(() -> client.onCharacteristicChanged(gatt, characteristic, sent));
    }

    /**
     * The lock ends the connection.
     */
    protected void dropLink() {
        if (client == null) {
            return;
        }
        BluetoothGatt gatt = this.gatt;
        BluetoothGattCallback client = this.client;
        disconnected();
        outbox.deliver(() -> client.onConnectionStateChange(gatt, REMOTE_USER_TERMINATED, BluetoothProfile.STATE_DISCONNECTED));
    }

    @SuppressWarnings("deprecation")
    private void disconnected() {
        // Subscriptions hold for one connection only.
        for (BluetoothGattCharacteristic characteristic : getNotifyingCharacteristics()) {
            characteristic.getDescriptor(CLIENT_CONFIGURATION).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        client = null;
    }

    private final class Link extends GattRelay {

        Link() {
            super(client, outbox);
        }

        @Override
        protected boolean connectionChanged(int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                onConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (client == null) {
                    // The lock has already ended this link.
                    return false;
                }
                disconnected();
            }
            return true;
        }

        @Override
        protected int written(UUID characteristic, byte[] value, int status) {
            return onWrite(characteristic, value);
        }
    }

}
