package de.torralix.fleetbutler.start;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.WorkManager;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_stub.FleetBackendStub;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standins.locks.OmniLock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo driver's phone next to Office Pool's pool bike (car 6, an Omni lock with the MAC
 * address and secret of its device data), signed in with Office Pool selected (a team with PIN
 * security) and a booking of the bike made just before: Bluetooth and location on, the app's
 * permissions granted, the phone online (for the replay work). The lock stand-in is in range: it
 * answers every running scan and takes the connection behind Robolectric's Bluetooth shadows.
 */
final class PoolBike {
    static final int CAR_ID = 6;
    static final String PIN = "2580";

    final Application app = RuntimeEnvironment.getApplication();
    final FleetBackendStub backend;
    final OmniLock lock = new OmniLock("C0:FF:EE:00:06:06", "pool-bike-secret", false, 3950);
    final int bookingId;

    PoolBike() throws Exception {
        Field instance = VehicleConnectionHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null); // the connection of an earlier test in this process
        backend = Backend.start();
        Screens.onboardedPhone();
        Screens.bluetoothPhone();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5110);
        here.setLongitude(13.3900);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        Screens.onlineWithWorkManager();

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.getAddress());
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            lock.getServices().forEach(shadowGatt::addDiscoverableService);
            lock.getNotifyingCharacteristics().forEach(shadowGatt::allowCharacteristicNotification);
            shadowGatt.setGattCallback(lock.link(gatt, shadowGatt.getGattCallback()));
            shadowGatt.notifyConnection(lock.getAddress());
        });
        Screens.signIn(2);
        bookingId = book();
    }

    void close() throws Exception {
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        backend.stop();
    }

    /** A business booking of the bike from now on, made on the phone before. */
    private int book() {
        Calendar until = Calendar.getInstance();
        until.add(Calendar.HOUR_OF_DAY, 2);
        AtomicReference<Booking> booked = new AtomicReference<>();
        Api.getInstance().createBooking(app, new Api.ParamsForCreateBookingBuilder().setCarId(CAR_ID)
                .setFrom(Calendar.getInstance()).setUntil(until).setIsPrivate(false), new Callback<Booking>() {
            @Override
            public void success(Booking data) { booked.set(data); }

            @Override
            public void failure(Error error, JSONObject json) { throw new AssertionError("booking the bike: " + error + " " + json); }
        });
        Backend.await("the bike's booking", () -> booked.get() != null);
        return booked.get().id;
    }

    /** The booking screen of the bike's booking, its connection to the lock made. */
    BookingDetailsActivity openBooking() {
        BookingDetailsActivity booking = Screens.openBooking(bookingId);
        await("the connection to the lock", () -> VehicleConnectionHelper.getCurrentInstance() != null && VehicleConnectionHelper.getCurrentInstance().isConnected());
        return booking;
    }

    /** Runs the main looper, the lock answering every running scan, until the condition holds (at most 20 s). */
    void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /** Runs the main looper for the duration, the lock heard by the scans running at its start. */
    void idle(Duration duration) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult heard = new ScanResult(adapter.getRemoteDevice(lock.getAddress()), null, -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
        }
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
