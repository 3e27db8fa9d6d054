package de.torralix.fleetbutler.start;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import ch.landerel.ccorebtlib.CAppLibService;
import ch.landerel.ccorebtlib.CLib;
import ch.landerel.ccorebtlib.utilities.SingletonHolder;
import ch.landerel.ccorebtlib.utils.Logger;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_stub.FleetBackendStub;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standins.landerel.CComServer;
import standins.landerel.CarBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo driver's phone next to the demo fleet's box car (car 5, booking 7): the backend and
 * CCom stand-ins on free ports, the car box stand-in behind Robolectric's Bluetooth shadows (in
 * range: it advertises to every running scan), Bluetooth and location on, the permissions the
 * intro asks for granted, and the driver signed in. CCom gets the reservation the fleet backend
 * would have made for booking 7: its first identifier, 1000, is the one in the box car's device
 * data.
 */
final class BoxCar {
    static final String CCOM_USER = "fleet-user-1";
    static final double LAT = 52.5251;
    static final double LNG = 13.3694;

    final Application app = RuntimeEnvironment.getApplication();
    final FleetBackendStub backend;
    final CComServer ccom = new CComServer();
    final CarBox box = new CarBox("C0:CC:00:00:05:05", "Box car B-BX 505", 12, 505, 0x050505, 4);
    /** The phone is near enough to the box to hear it. */
    boolean inRange = true;
    private android.location.Location here;
    private final Map<Activity, Intent> startedBy = new HashMap<>();

    BoxCar() throws Exception {
        resetLibrarySingletons();
        backend = Backend.start();
        ccom.start(0);
        System.setProperty("ccorebtlib.ccom.url", ccom.url());
        int reservation = ccom.addReservation(CCOM_USER, box.organisationId, box.vehicleId,
                System.currentTimeMillis() - 3_600_000L, System.currentTimeMillis() + 4 * 3_600_000L);
        assertEquals(1000, reservation);
        box.latitude = LAT;
        box.longitude = LNG;

        Screens.bluetoothPhone();
        Screens.installPlayServices();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        locate();

        Screens.onlineWithWorkManager();
        // What the system does when the library binds its service.
        CAppLibService service = Robolectric.setupService(CAppLibService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CAppLibService.class),
                service.onBind(new Intent(app, CAppLibService.class)));

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(box.getAddress());
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            box.getServices().forEach(shadowGatt::addDiscoverableService);
            box.getNotifyingCharacteristics().forEach(shadowGatt::allowCharacteristicNotification);
            shadowGatt.setGattCallback(box.link(gatt, shadowGatt.getGattCallback()));
            shadowGatt.notifyConnection(box.getAddress());
        });
        Backend.signIn();
    }

    /** Ends the test's servers; replays still waiting would reach the next test's backend. */
    void close() throws Exception {
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        ccom.stop();
        backend.stop();
    }

    /**
     * From the launcher to the booking screen of the box car's booking: the screens the start
     * brings up are followed as Launcher does, a prompt shown over the dashboard is put off
     * ("Later"), and the booking's card on the dashboard is tapped.
     */
    Activity openBooking() {
        return openBooking("B-BX 505");
    }

    /** The same for the first booking card that shows all the texts. */
    Activity openBooking(String... cardTexts) {
        List<Activity> screens = new ArrayList<>();
        Intent intent = Screens.launcherIntent();
        while (intent != null && screens.size() < 10) {
            screens.add(start(intent));
            intent = shadowOf(screens.get(screens.size() - 1)).getNextStartedActivity();
        }
        Activity dashboard = null;
        for (Activity screen : screens) {
            if (screen.findViewById(R.id.list_bookings) != null && !screen.isFinishing()) dashboard = screen;
            View later = Screens.withText(screen, "Later");
            if (later != null) later.performClick();
        }
        assertNotNull("a dashboard among " + screens, dashboard);
        RecyclerView list = dashboard.findViewById(R.id.list_bookings);
        assertNotNull("bookings listed on " + screens + " " + Launcher.visibleTexts(dashboard), list.getAdapter());
        View card = null;
        for (int position = 0; card == null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (card == null && texts(list.getChildAt(i)).containsAll(List.of(cardTexts))) card = list.getChildAt(i);
            }
        }
        assertNotNull("the booking on the dashboard " + Launcher.visibleTexts(dashboard), card);
        card.performClick();
        Activity booking = next(dashboard);
        View gotIt = Screens.withText(booking, "Got it");
        if (gotIt != null) gotIt.performClick();
        return booking;
    }

    /** Booking 7 started remotely before the test (the backend unlocked the box). */
    void runningBooking() {
        AtomicReference<Booking> started = new AtomicReference<>();
        Location location = new Location();
        location.lat = (float) LAT;
        location.lng = (float) LNG;
        Api.getInstance().openCar(app, 7, new Api.ParamsForOpenCarBuilder().setLocation(location), new Callback<Booking>() {
            @Override
            public void success(Booking data) { started.set(data); }

            @Override
            public void failure(Error error, JSONObject errorResponse) { throw new AssertionError("start booking 7: " + error); }
        });
        await(() -> started.get() != null);
        box.loggedIn = true;
    }

    /** Drags the slider's knob to its end, as a finger does. */
    static void slide(View slider) {
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    /**
     * Brings up the screen the activity started last, as the system would: the one below is
     * paused before and stopped after the new one is resumed.
     */
    Activity next(Activity from) {
        Intent intent = Screens.nextStarted(from);
        ActivityController<?> below = Screens.controller(from);
        if (below != null) below.pause();
        Activity top = start(intent);
        if (below != null) below.stop();
        startedBy.put(top, intent);
        return top;
    }

    /**
     * The top screen has finished: as the system does, it is paused, the one below gets its
     * result and comes back, and the top one is stopped.
     */
    void back(Activity top, Activity below) {
        assertTrue(top.isFinishing());
        Screens.controller(top).pause();
        shadowOf(below).receiveResult(startedBy.get(top), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        Screens.controller(below).restart().resume();
        Screens.controller(top).stop().destroy();
        idle(Duration.ofSeconds(1));
    }

    /** Brings up the intent's screen (Screens.open) and runs the main looper for 2 s. */
    private Activity start(Intent intent) {
        Activity activity = Screens.open(intent);
        idle(Duration.ofSeconds(2));
        return activity;
    }

    /** Runs the main looper (the box advertising to every scan) until the condition holds, at most 20 s. */
    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /** Runs the main looper for the duration, the phone getting a location fix and hearing the box at its start. */
    void idle(Duration duration) {
        locate();
        if (inRange) advertise();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper second by second for the duration. */
    void idleSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) idle(Duration.ofSeconds(1));
    }

    private void locate() {
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * The box advertises to every running scan, once the car library knows the reservation: a
     * box heard before that is not matched to the reservation until the next scan, which the app
     * starts only on the user's next action.
     */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<ScanCallback> scans = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        CLib library = CLib.Companion.getDefault();
        if (scans.isEmpty() || library == null || library.getReservations().isEmpty()) return;
        try {
            Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            parse.setAccessible(true);
            ScanRecord record = (ScanRecord) parse.invoke(null, (Object) box.advertisement());
            ScanResult result = new ScanResult(adapter.getRemoteDevice(box.getAddress()), record, -58, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback scan : scans) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** The library and the app keep process-wide state; each test starts the app anew, as a new process would. */
    private static void resetLibrarySingletons() throws ReflectiveOperationException {
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(CLib.Companion, null);
        instance.set(Logger.Companion, null);
        for (Field field : new Field[] {VehicleConnectionHelper.class.getDeclaredField("sInstance"),
                BookingHelper.class.getDeclaredField("sOfflineBookingsDirtySince")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
