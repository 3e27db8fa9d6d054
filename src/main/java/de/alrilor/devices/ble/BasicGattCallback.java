package de.alrilor.devices.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import de.alrilor.devices.ble.sequencer.Manager;
import de.alrilor.devices.ble.sequencer.Sequence;
import de.alrilor.devices.common.ConnectionState;
import de.alrilor.devices.common.LogListener;

/**
 * Base of the lock drivers. It is passed to connectGatt; once the link is up it discovers the
 * services and calls initialize, where a driver queues its setup steps. A driver calls
 * connectionReady when its setup is done. All GATT work runs through one Manager, one step at a
 * time.
 */
public abstract class BasicGattCallback extends BluetoothGattCallback implements LogListener {

    private static final String TAG = "BasicGattCallback";

    private final Manager manager = new Manager(this);
    private BluetoothGatt gatt;
    private ConnectionState state = ConnectionState.PENDING;

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            log("Connected to " + gatt.getDevice().getAddress() + ", discovering services");
            this.gatt = gatt;
            setState(ConnectionState.CONNECTING);
            if (!gatt.discoverServices()) {
                log("Failed to start service discovery");
                gatt.disconnect();
            }
        } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A failed connection attempt arrives as a status other than GATT_SUCCESS; it ends the
            // same way as a disconnect.
            log("Disconnected (status " + status + ")");
            clear();
            this.gatt = null;
            gatt.close();
            setState(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            log("Service discovery failed (status " + status + ")");
            gatt.disconnect();
            return;
        }
        setState(ConnectionState.INITIALIZING);
        initialize(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        manager.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        manager.onCharacteristicRead(gatt, characteristic, status);
    }

    /**
     * From API 33 the value comes as an argument. It is put on the characteristic, where the
     * sequences read it.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        characteristic.setValue(value);
        onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        manager.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        manager.onDescriptorWrite(gatt, descriptor, status);
    }

    /**
     * Ends the link. The DISCONNECTED report follows from the stack's callback.
     */
    public void disconnect() {
        if (gatt != null) {
            log("Disconnecting");
            gatt.disconnect();
        }
    }

    @Override
    public void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Queues the driver's setup steps; runs after service discovery.
     */
    protected abstract void initialize(BluetoothGatt gatt);

    /**
     * Reports the last known values again; runs when the connection is ready.
     */
    protected abstract void requestCurrentStatus();

    /**
     * Drops all queued work; runs on every disconnect. Drivers reset their cached values here.
     */
    protected void clear() {
        manager.clear();
    }

    protected void onConnectionStateChanged(ConnectionState state) {
    }

    protected void enqueue(BluetoothGatt gatt, Sequence sequence) {
        manager.enqueue(gatt, sequence);
    }

    /**
     * Queues on the current link. Without a link the step is dropped.
     */
    protected void enqueue(Sequence sequence) {
        if (gatt == null) {
            log("Not connected, dropped " + sequence.getDescription());
            return;
        }
        manager.enqueue(gatt, sequence);
    }

    protected void connectionReady(BluetoothGatt gatt) {
        log("Connection ready");
        setState(ConnectionState.CONNECTED);
        requestCurrentStatus();
    }

    /**
     * The hook fires only on a real change.
     */
    private void setState(ConnectionState newState) {
        if (state != newState) {
            state = newState;
            onConnectionStateChanged(newState);
        }
    }

}
