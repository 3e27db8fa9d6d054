package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * One step of GATT work that the Manager runs on its own. A step starts in execute, follows the
 * GATT callbacks the Manager forwards, and reports isFinished once its operation is acknowledged.
 * The callback given to with gets the value the step produced, right after the step has marked
 * itself finished, so work the callback enqueues runs after this step.
 */
public abstract class Sequence {

    private String annotation;
    private BiConsumer<BluetoothGatt, byte[]> callback;
    private boolean isFinished = false;

    /**
     * Replaces the generated description in the log.
     */
    public Sequence annotate(String annotation) {
        this.annotation = annotation;
        return this;
    }

    public Sequence with(BiConsumer<BluetoothGatt, byte[]> callback) {
        this.callback = callback;
        return this;
    }

    public String getDescription() {
        return annotation != null ? annotation : describe();
    }

    /**
     * Only steps that answer true get onCharacteristicChanged.
     */
    public boolean requestsChangeListener() {
        return false;
    }

    /**
     * Starts the step. False means the GATT operation could not be started.
     */
    public abstract boolean execute(BluetoothGatt gatt);

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Called by the Manager when it closes the step, while it is still the current one. Work
     * enqueued from here would find the step unclosed, so steps deliver their values earlier.
     */
    public void finished(BluetoothGatt gatt) {
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
    }

    protected abstract String describe();

    /**
     * Marks the step finished and hands the value to the callback.
     */
    protected void finish(BluetoothGatt gatt, byte[] value) {
        this.isFinished = true;
        deliver(gatt, value);
    }

    /**
     * Marks the step finished without calling the callback.
     */
    protected void markFinished() {
        this.isFinished = true;
    }

    protected void deliver(BluetoothGatt gatt, byte[] value) {
        if (callback != null) {
            callback.accept(gatt, value);
        }
    }

    /**
     * Null when the service or the characteristic is not on the device.
     */
    protected static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService gattService = gatt.getService(service);
        if (gattService == null) {
            return null;
        }
        return gattService.getCharacteristic(characteristic);
    }

}
