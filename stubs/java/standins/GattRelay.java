// Part of the Bluetooth device stand-ins (standins.landerel.CarBox, standins.locks): the callback the
// stack calls instead of the app's. The device acts first; each result reaches the app's callback
// later, on the main looper, the way a real stack delivers GATT callbacks on another thread.
package standins;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class GattRelay extends BluetoothGattCallback {

    /**
     * A device's way to the app, shared by its links: inside an operation, results wait until its
     * acknowledgement has been sent.
     */
    public static final class Outbox {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<Runnable> pending = new ArrayList<>();
        private boolean inOperation;

        public void deliver(Runnable runnable) {
            if (inOperation) {
                pending.add(runnable);
            } else {
                handler.post(runnable);
            }
        }
    }

    private final BluetoothGattCallback app;
    private final Outbox outbox;

    protected GattRelay(BluetoothGattCallback app, Outbox outbox) {
        this.app = app;
        this.outbox = outbox;
    }

    /**
     * The device's side of a connection state change. Returns false to keep it from the app.
     */
    protected abstract boolean connectionChanged(int newState);

    /**
     * A write from the app. Returns the GATT status the app gets for it.
     */
    protected abstract int written(UUID characteristic, byte[] value, int status);

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (connectionChanged(newState)) {
            outbox.handler.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        outbox.handler.post(() -> app.onServicesDiscovered(gatt, status));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue() != null ? characteristic.getValue().clone() : new byte[0];
        outbox.inOperation = true;
        int answer = written(characteristic.getUuid(), value, status);
        outbox.inOperation = false;
        outbox.handler.post(() -> app.onCharacteristicWrite(gatt, characteristic, answer));
        for (Runnable runnable : outbox.pending) {
            outbox.handler.post(runnable);
        }
        outbox.pending.clear();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        byte[] sent = value.clone();
        outbox.handler.post(() -> app.onCharacteristicRead(gatt, characteristic, sent, status));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        outbox.handler.post(() -> app.onCharacteristicRead(gatt, characteristic, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        outbox.handler.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
    }
}
