package de.alrilor.devices.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import standins.locks.GattLock;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts a lock stand-in behind Robolectric's Bluetooth shadows: a connectGatt to the lock's address
 * finds its services and is accepted at once.
 */
final class LockShadows {

    private LockShadows() {
    }

    static BluetoothDevice attach(GattLock lock) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.getAddress());
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            lock.getServices().forEach(shadowGatt::addDiscoverableService);
            lock.getNotifyingCharacteristics().forEach(shadowGatt::allowCharacteristicNotification);
            shadowGatt.setGattCallback(lock.link(gatt, shadowGatt.getGattCallback()));
            shadowGatt.notifyConnection(lock.getAddress());
        });
        return device;
    }

    /**
     * Connects the way the app's helpers do, and lets the GATT exchange run out.
     */
    static void connect(GattLock lock, BluetoothGattCallback driver) {
        attach(lock).connectGatt(RuntimeEnvironment.getApplication(), false, driver, BluetoothDevice.TRANSPORT_LE);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
