package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;

import java.util.UUID;

/**
 * Subscribes to a characteristic: turns its notifications on locally and writes the client
 * configuration descriptor. It finishes when that write is acknowledged, but stays registered, so
 * its callback gets every later change of the characteristic until the Manager is cleared.
 */
public class Notify extends Sequence {

    /**
     * The standard Client Characteristic Configuration descriptor.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final UUID service;
    private final UUID characteristic;
    private final UUID descriptor;

    public Notify(UUID service, UUID characteristic) {
        this(service, characteristic, CLIENT_CHARACTERISTIC_CONFIGURATION);
    }

    public Notify(UUID service, UUID characteristic, UUID descriptor) {
        this.service = service;
        this.characteristic = characteristic;
        this.descriptor = descriptor;
    }

    @Override
    public boolean requestsChangeListener() {
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean execute(BluetoothGatt gatt) {
        BluetoothGattCharacteristic gattCharacteristic = findCharacteristic(gatt, service, characteristic);
        if (gattCharacteristic == null) {
            return false;
        }
        BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(descriptor);
        if (gattDescriptor == null || !gatt.setCharacteristicNotification(gattCharacteristic, true)) {
            return false;
        }
        // A characteristic that can only indicate is subscribed for indications.
        byte[] value = (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        if (Build.VERSION.SDK_INT >= 33) {
            return gatt.writeDescriptor(gattDescriptor, value) == BluetoothGatt.GATT_SUCCESS;
        }
        gattDescriptor.setValue(value);
        return gatt.writeDescriptor(gattDescriptor);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        if (this.descriptor.equals(descriptor.getUuid()) && this.characteristic.equals(descriptor.getCharacteristic().getUuid())) {
            markFinished();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (this.characteristic.equals(characteristic.getUuid())) {
            deliver(gatt, characteristic.getValue());
        }
    }

    @Override
    protected String describe() {
        return "Notify " + characteristic;
    }

}
