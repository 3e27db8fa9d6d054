// Stand-in for the BLESSED library (com.welie.blessed), which the Maven registry does not serve:
// only the members the car library calls, built over android.bluetooth.
package com.welie.blessed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * One remote device. GATT operations are queued and run one at a time; every callback is
 * delivered on the central's handler.
 */
public class BluetoothPeripheral {

    /** The Client Characteristic Configuration descriptor. */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** What the central needs to hear about the connection. */
    interface ConnectionListener {
        void connected(BluetoothPeripheral peripheral);

        void connectionFailed(BluetoothPeripheral peripheral, HciStatus status);

        void disconnected(BluetoothPeripheral peripheral, HciStatus status);
    }

    private final Context context;
    private final BluetoothDevice device;
    private final ConnectionListener connectionListener;
    private final Handler handler;
    private final Queue<Runnable> commands = new ArrayDeque<>();
    private BluetoothPeripheralCallback callback;
    private BluetoothGatt gatt;
    private boolean busy;
    private boolean connected;
    private byte[] writtenValue = new byte[0];

    BluetoothPeripheral(Context context, BluetoothDevice device, ConnectionListener connectionListener, Handler handler) {
        this.context = context;
        this.device = device;
        this.connectionListener = connectionListener;
        this.handler = handler;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /**
     * The services found on connecting; empty before that.
     */
    public List<BluetoothGattService> getServices() {
        return gatt == null ? Collections.emptyList() : gatt.getServices();
    }

    void connect(BluetoothPeripheralCallback callback) {
        this.callback = callback;
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    void cancelConnection() {
        if (gatt == null) {
            return;
        }
        if (connected) {
            gatt.disconnect();
        } else {
            gatt.close();
            gatt = null;
            handler.post(() -> connectionListener.disconnected(this, HciStatus.SUCCESS));
        }
    }

    /**
     * Switches notifications on or off: locally, then in the CCC descriptor.
     */
    public boolean setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        return enqueue(() -> {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
            if (!gatt.setCharacteristicNotification(characteristic, enable) || descriptor == null) {
                completed();
                return;
            }
            // Writes the notification value whatever the characteristic's properties are. BLESSED
            // writes the indication value for a characteristic that only indicates, and returns
            // false at once for one that can do neither. Here such a characteristic is still
            // queued; the outcome shows only as the status in onNotificationStateUpdate, or as no
            // callback if the write never starts.
            byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            boolean started;
            if (Build.VERSION.SDK_INT >= 33) {
                started = gatt.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS;
            } else {
                descriptor.setValue(value);
                started = gatt.writeDescriptor(descriptor);
            }
            if (!started) {
                completed();
            }
        });
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return enqueue(() -> {
            // Does not check that the characteristic is readable, unlike BLESSED, which returns
            // false for one without the read property. Here the call is queued and returns true,
            // and if the platform refuses to start the read, the queue moves on with no
            // onCharacteristicUpdate.
            if (!gatt.readCharacteristic(characteristic)) {
                completed();
            }
        });
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, WriteType writeType) {
        byte[] copy = value.clone();
        // Does not check the characteristic's properties against the write type, unlike BLESSED,
        // which returns false when the type is unsupported. Here the call is queued and returns
        // true.
        return enqueue(() -> {
            writtenValue = copy;
            boolean started;
            if (Build.VERSION.SDK_INT >= 33) {
                started = gatt.writeCharacteristic(characteristic, copy, writeType.writeType) == BluetoothGatt.GATT_SUCCESS;
            } else {
                characteristic.setWriteType(writeType.writeType);
                characteristic.setValue(copy);
                started = gatt.writeCharacteristic(characteristic);
            }
            if (!started) {
                completed();
            }
        });
    }

    private boolean enqueue(Runnable command) {
        if (gatt == null || !connected) {
            return false;
        }
        commands.add(command);
        nextCommand();
        return true;
    }

    private void nextCommand() {
        if (busy || gatt == null) {
            return;
        }
        Runnable command = commands.poll();
        if (command == null) {
            return;
        }
        busy = true;
        command.run();
    }

    /**
     * The next command runs from the handler, not from inside the callback of the last one.
     */
    private void completed() {
        busy = false;
        handler.post(this::nextCommand);
    }

    private void readCompleted(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        handler.post(() -> {
            callback.onCharacteristicUpdate(this, value != null ? value : new byte[0], characteristic, GattStatus.fromValue(status));
            completed();
        });
    }

    private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
        handler.post(() -> callback.onCharacteristicUpdate(this, value != null ? value : new byte[0], characteristic, GattStatus.SUCCESS));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    if (!g.discoverServices()) {
                        g.disconnect();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    boolean wasConnected = connected;
                    connected = false;
                    busy = false;
                    commands.clear();
                    g.close();
                    gatt = null;
                    if (wasConnected) {
                        connectionListener.disconnected(BluetoothPeripheral.this, HciStatus.fromValue(status));
                    } else {
                        connectionListener.connectionFailed(BluetoothPeripheral.this, HciStatus.fromValue(status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    g.disconnect();
                    return;
                }
                callback.onServicesDiscovered(BluetoothPeripheral.this);
                connectionListener.connected(BluetoothPeripheral.this);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                if (CCC_DESCRIPTOR.equals(descriptor.getUuid())) {
                    callback.onNotificationStateUpdate(BluetoothPeripheral.this, descriptor.getCharacteristic(), GattStatus.fromValue(status));
                }
                completed();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            readCompleted(characteristic, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            readCompleted(characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = writtenValue;
            handler.post(() -> {
                callback.onCharacteristicWrite(BluetoothPeripheral.this, value, characteristic, GattStatus.fromValue(status));
                completed();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic, characteristic.getValue());
        }
    };
}
