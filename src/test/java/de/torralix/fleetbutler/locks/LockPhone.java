package de.torralix.fleetbutler.locks;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.SystemClock;

import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper.BikeLockState;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper.ConnectionStatus;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.DeviceData;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standins.locks.GattLock;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone ready for Bluetooth (LE, adapter and location on, permissions granted) with a booking
 * screen that listens to the booking's vehicle the way the app's screens do: getInstance for the
 * booking, register, then the helper's actions. The lock stand-in is in range: it answers every
 * running scan and accepts the connection behind Robolectric's Bluetooth shadows.
 */
final class LockPhone implements VehicleConnectionHelper.VehicleConnectionListener {

    final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    final List<ConnectionStatus> connection = new ArrayList<>();
    final List<BikeLockState> lockStates = new ArrayList<>();
    final List<Integer> battery = new ArrayList<>();
    CarState carState;
    /** The link the app opened to the lock, and the driver the stack reports to. */
    BluetoothGatt gatt;
    BluetoothGattCallback driver;
    VehicleConnectionHelper helper;

    LockPhone() {
        Screens.bluetoothPhone();
    }

    /**
     * Opens the booking's vehicle connection with the lock in range, and lets it run out.
     */
    VehicleConnectionHelper open(int bookingId, DeviceData deviceData, GattLock lock) {
        Booking booking = new Booking();
        booking.id = bookingId;
        booking.deviceData = deviceData;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.getAddress());
        shadowOf(device).setGattConnectionInterceptor(link -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(link);
            lock.getServices().forEach(shadowGatt::addDiscoverableService);
            lock.getNotifyingCharacteristics().forEach(shadowGatt::allowCharacteristicNotification);
            gatt = link;
            driver = shadowGatt.getGattCallback();
            shadowGatt.setGattCallback(lock.link(link, driver));
            shadowGatt.notifyConnection(lock.getAddress());
        });
        helper = VehicleConnectionHelper.getInstance(screen, booking);
        helper.register(screen, this, false, false);
        ScanResult heard = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
        }
        run();
        return helper;
    }

    /** Lets the main looper run, the helpers' connection delay included. */
    static void run() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T last(List<T> values) {
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    @Override
    public void onUpdateCarState(CarState carState, CarState lastCarState) {
        this.carState = carState;
    }

    @Override
    public void onCarConnectionChanged(ConnectionStatus connectionStatus) {
        connection.add(connectionStatus);
    }

    @Override
    public void onUpdateBikeLockState(BikeLockState bikeLockState) {
        lockStates.add(bikeLockState);
    }

    @Override
    public void onUpdateBikeLockBatteryState(int lockBatteryState) {
        battery.add(lockBatteryState);
    }

    @Override
    public void onClientAuthenticationError() {
    }

    @Override
    public void onBleActionError(VehicleConnectionHelper.EnumBleActionError error) {
    }

}
