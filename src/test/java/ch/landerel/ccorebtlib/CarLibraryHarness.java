/*
 * Builds a test fixture that starts the car library inside a Robolectric application, points it at
 * a local reservation server, and lets car boxes appear through the Bluetooth shadows. The
 * constructor must run first: it clears the library's singletons, starts the server, binds the
 * service and registers a listener whose callbacks fill the shared lists and scan flags that tests
 * read. reservedNearbyCar then chains attach, a reservation reload, a scan and advertise, using
 * await between steps so the main looper and background threads can progress; close stops the
 * server.
 */
package ch.landerel.ccorebtlib;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import ch.landerel.ccorebtlib.entities.Car;
import ch.landerel.ccorebtlib.entities.Reservation;
import ch.landerel.ccorebtlib.interfaces.ScannerListener;
import ch.landerel.ccorebtlib.utilities.SingletonHolder;
import ch.landerel.ccorebtlib.utils.Logger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standins.landerel.CComServer;
import standins.landerel.CarBox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the library as the app's Connection does (service bound, user and app key set) against
 * the CCom stand-in, and puts car box stand-ins behind Robolectric's Bluetooth shadows.
 */
final class CarLibraryHarness {

    static final String USER = "driver-17";
    static final String APP_KEY = "app-key-17";
    /**
     * 3,600,000 ms; reservations span one hour on each side of the current time, so the current
     * time falls inside them.
     */
    static final long HOUR = 60 * 60 * 1000L;

    final Application app = RuntimeEnvironment.getApplication();
    final CComServer ccom = new CComServer();
    final CLib clib;
    /**
     * Filled by listener callbacks and read by test code, so copy-on-write lists let reservation()
     * iterate while a callback replaces the contents.
     */
    final List<Car> nearbyCars = new CopyOnWriteArrayList<>();
    final List<Reservation> reservations = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so values set in listener callbacks are seen by whichever thread polls them.
     */
    volatile boolean scanEnded;
    volatile CAppLibError scanError;

    CarLibraryHarness() throws Exception {
        // Cleared before anything else, so that getInstance below creates a new library bound to
        // this test's application instead of returning one left over from an earlier test.
        resetSingleton(CLib.Companion);
        resetSingleton(Logger.Companion);
        ccom.start(0);
        // The URL is read from the running server, so it is set after start and before the library
        // is created below.
        System.setProperty("ccorebtlib.ccom.url", ccom.url());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        CAppLibService service = Robolectric.setupService(CAppLibService.class);
        // Makes bindService for this component return the service's binder, which lets the library
        // reach the service without a real binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CAppLibService.class),
                service.onBind(new Intent(app, CAppLibService.class)));
        clib = CLib.Companion.getInstance(app);
        // The user is set only once the service is ACTIVE; await fails the test if that takes
        // longer than 15 seconds.
        await(() -> clib.getServiceState() == CLib.ServiceState.ACTIVE);
        CLib.setUserId(USER, APP_KEY, app);
        clib.registerScannerListener(new ScannerListener() {
            @Override
            public void didStartScanning() {
                // Resets the per-scan results so that flags from an earlier scan do not carry into
                // this one.
                scanEnded = false;
                scanError = null;
            }

            @Override
            public void didUpdateNearbyCars(List<Car> cars) {
                nearbyCars.clear();
                nearbyCars.addAll(cars);
            }

            @Override
            public void didEndScanning() {
                scanEnded = true;
            }

            @Override
            public void didEndScanningWithError(CAppLibError error) {
                scanError = error;
                scanEnded = true;
            }

            @Override
            public void didUpdateReservations(List<Reservation> list) {
                reservations.clear();
                reservations.addAll(list);
            }
        });
    }

    void close() {
        ccom.stop();
    }

    /**
     * Reserves the box's car for the user at CCom, syncs, scans and returns the reservation once
     * the scan has given it its car.
     */
    Reservation reservedNearbyCar(CarBox box) {
        // The identifier returned by the server is the key for finding the reservation in later
        // listener updates.
        int identifier = ccom.addReservation(USER, box.organisationId, box.vehicleId,
                System.currentTimeMillis() - HOUR, System.currentTimeMillis() + HOUR);
        attach(box);
        clib.reloadReservations();
        await(() -> reservation(identifier) != null);
        clib.scanForNearbyCars(2);
        // advertise reaches only scans that have a registered callback; without this wait, the
        // advertisement could reach no scan and the car would never be matched.
        await(this::isScanning);
        advertise(box);
        await(() -> reservation(identifier).getCar() != null);
        clib.stopScan();
        // Looked up again so that the entry returned comes from the latest reservations update.
        return reservation(identifier);
    }

    Reservation reservation(int identifier) {
        for (Reservation reservation : reservations) {
            if (reservation.getIdentifier() == identifier) {
                return reservation;
            }
        }
        return null;
    }

    boolean isScanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    /** A connectGatt to the box's address finds its services and is accepted at once. */
    static void attach(CarBox box) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(box.getAddress());
        // The interceptor runs when a GATT connection is opened to this device. It registers the
        // box's services and notifiable characteristics first, so that discovery and notification
        // requests find them.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            box.getServices().forEach(shadowGatt::addDiscoverableService);
            box.getNotifyingCharacteristics().forEach(shadowGatt::allowCharacteristicNotification);
            // box.link receives the original GATT callback and returns the callback installed in
            // its place; the connection is reported only after everything is in place.
            shadowGatt.setGattCallback(box.link(gatt, shadowGatt.getGattCallback()));
            shadowGatt.notifyConnection(box.getAddress());
        });
    }

    /** Hands the box's advertisement to every running scan. */
    static void advertise(CarBox box) {
        try {
            // parseFromBytes is not public, so it is reached by reflection; any reflection failure
            // becomes an AssertionError that fails the test.
            Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            parse.setAccessible(true);
            ScanRecord record = (ScanRecord) parse.invoke(null, (Object) box.advertisement());
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            ScanResult result = new ScanResult(adapter.getRemoteDevice(box.getAddress()), record, -58, SystemClock.elapsedRealtimeNanos());
            // The callback list is copied first, so a callback that stops the scan while handling
            // this result does not change the list being iterated.
            for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, and waits for the library's timers and threads, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // The 15-second deadline allows roughly 1500 passes of 10 ms sleeps, fewer when idling the
        // looper takes time.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Runs work posted to the main thread on each pass, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without failing, leaving the condition
                // unchecked.
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("Timed out");
    }

    /** The library keeps process-wide singletons; each test starts with a new application. */
    private static void resetSingleton(SingletonHolder<?, ?> holder) throws ReflectiveOperationException {
        // Clears the private instance field of the given holder, so its next getInstance call
        // builds a new object.
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(holder, null);
    }
}
