/*
 * Runs the library's jobs end to end through CLib and Car against a CComServer and CarBox objects
 * reached over Robolectric's Bluetooth shadows, with a fresh CarLibraryHarness for every test.
 * Each test fills in server data or box fields and starts a job whose result arrives on a
 * callback. It then polls with await until the callback's value shows, and asserts on the
 * library's result and on what the box or server recorded. The helpers at the end turn the GPS and
 * login callbacks into values the test thread can poll. RecordingListener keeps the connect,
 * dashboard and usage events that the listener delivers.
 */
package ch.landerel.ccorebtlib;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import ch.landerel.ccorebtlib.entities.Car;
import ch.landerel.ccorebtlib.entities.Dashboard;
import ch.landerel.ccorebtlib.entities.FuelCardPin;
import ch.landerel.ccorebtlib.entities.Reservation;
import ch.landerel.ccorebtlib.entities.service.FileUploadTransferState;
import ch.landerel.ccorebtlib.entities.service.ServiceJobScanHelper;
import ch.landerel.ccorebtlib.entities.vehicleState.GPSData;
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleState;
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleUsage;
import ch.landerel.ccorebtlib.interfaces.CarListener;
import ch.landerel.ccorebtlib.interfaces.FileUploaderListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standins.landerel.CComServer;
import standins.landerel.CarBox;

import static ch.landerel.ccorebtlib.CarLibraryHarness.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The car library's jobs, through CLib and Car as the app's Connection uses them, against
 * the CCom stand-in and car box stand-ins behind Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarLibraryJobsTest {

    /**
     * Created anew in setUp for each test and closed in tearDown. Tests reach CLib, the server,
     * the application and the recorded reservations, nearby cars and scan results only through it.
     */
    private CarLibraryHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new CarLibraryHarness();
    }

    @After
    public void tearDown() {
        harness.close();
    }

    /** The service starts, the user is set and reservations and service jobs come from CCom. */
    @Test
    public void syncsReservationsAndServiceJobsOfTheUser() {
        long now = System.currentTimeMillis();
        // Only this reservation belongs to the user and spans now. The next one is another user's,
        // and the one after ended an hour ago, so the wait for exactly one reservation expects
        // both to be left out.
        int mine = harness.ccom.addReservation(CarLibraryHarness.USER, 12, 345, now - CarLibraryHarness.HOUR, now + CarLibraryHarness.HOUR);
        harness.ccom.addReservation("someone-else", 12, 346, now - CarLibraryHarness.HOUR, now + CarLibraryHarness.HOUR);
        harness.ccom.addReservation(CarLibraryHarness.USER, 12, 347, now - 3 * CarLibraryHarness.HOUR, now - CarLibraryHarness.HOUR);
        harness.ccom.addServiceJob(CarLibraryHarness.USER, 0, 0, "Configure new box");

        harness.clib.reloadReservations();
        harness.clib.reloadServiceJobs(true);

        // Both reloads answer asynchronously, so the test polls until each list holds one entry
        // instead of asserting right after the calls.
        await(() -> harness.reservations.size() == 1 && harness.clib.getServiceJobs().size() == 1);
        assertEquals(mine, harness.reservations.get(0).getIdentifier());
        assertEquals(345, harness.reservations.get(0).getVehicleId());
        assertEquals("Configure new box", harness.clib.getServiceJobs().get(0).getDescription());
    }

    /** A scan finds the advertising car; the Bluetooth state follows the adapter. */
    @Test
    public void scanFindsTheCarAndBluetoothStateFollowsTheAdapter() {
        // The constructor's third, fourth and fifth arguments come back from the scan as
        // organization id, vehicle id and serial number, as the assertions below check.
        CarBox box = new CarBox("C0:CC:00:00:00:01", "VW ID.3 ZH-123", 12, 345, 0x0A0B0C, 3);
        // The harness leaves the adapter enabled, so the library starts in the ACTIVE state before
        // any broadcast.
        assertEquals(BluetoothState.ACTIVE, harness.clib.getBluetoothState());

        harness.clib.scanForNearbyCars(1);
        // The box advertises only once the scan is running, so its advertisement is sent while the
        // scan listens.
        await(harness::isScanning);
        CarLibraryHarness.advertise(box);
        await(() -> !harness.nearbyCars.isEmpty());
        Car car = harness.nearbyCars.get(0);
        assertEquals("VW ID.3 ZH-123", car.getName());
        assertEquals(Integer.valueOf(12), car.getOrganizationId());
        assertEquals(Integer.valueOf(345), car.getVehicleId());
        assertEquals(Integer.valueOf(0x0A0B0C), car.getSerialNo());
        // Once the scan has ended, a null error means it finished normally rather than failing.
        await(() -> harness.scanEnded);
        assertNull(harness.scanError);

        // Robolectric delivers this broadcast to the library's receiver for adapter state changes.
        // STATE_OFF has to turn into UNAVAILABLE before the next scan.
        harness.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        await(() -> harness.clib.getBluetoothState() == BluetoothState.UNAVAILABLE);
        // With Bluetooth unavailable, the scan is expected to end with BLUETOOTH_UNAVAILABLE
        // rather than report cars.
        harness.clib.scanForNearbyCars(1);
        await(() -> harness.scanEnded && harness.scanError == CAppLibError.BLUETOOTH_UNAVAILABLE);
    }

    /** Connecting sets up the session; a box that exchanges keys gets the login encrypted. */
    @Test
    public void connectsAndExchangesKeysBeforeAnEncryptedLogin() {
        CarBox box = new CarBox("C0:CC:00:00:00:02", "Cupra Born", 12, 400, 7, 4);
        Reservation reservation = harness.reservedNearbyCar(box);
        Car car = reservation.getCar();
        RecordingListener listener = new RecordingListener();
        // The listener is set before connect, so onCarDidConnect is recorded.
        car.setListener(listener);

        car.connect();
        await(car::isConnected);
        assertTrue(listener.connected);

        // A null result from the login helper means success. The box's flags then show that the
        // login happened and that messages after the key exchange came in encrypted.
        assertNull(login(car, reservation));
        assertTrue(box.loggedIn);
        assertTrue(box.isEncrypting());
        assertTrue(box.encryptedMessagesReceived > 0);
    }

    /** Login unlocks, logout locks, the engine blocks a login, end reservation ends it. */
    @Test
    public void loginUnlocksLogoutLocksAndEndReservationEndsIt() {
        CarBox box = new CarBox("C0:CC:00:00:00:03", "Renault Zoe", 12, 401, 8, 3);
        Reservation reservation = harness.reservedNearbyCar(box);
        box.reservationId = reservation.getIdentifier();
        Car car = reservation.getCar();
        RecordingListener listener = new RecordingListener();
        car.setListener(listener);

        assertNull(login(car, reservation));
        assertTrue(box.loggedIn);
        assertEquals(Car.AuthState.LOGGED_IN, listener.dashboard.getAuthState());
        // The test does not set fuelLevel, so 76 is the level the CarBox reports by itself.
        assertEquals(76, listener.dashboard.getFuelChargeLevel().getLevel());
        assertNotNull(listener.usage);
        assertEquals(reservation.getIdentifier(), (int) listener.usage.getReservationId());

        // BUSY marks "not answered yet", since success sets null. A callback that itself reported
        // BUSY would be missed, and the wait would run out.
        AtomicReference<CAppLibError> logout = new AtomicReference<>(CAppLibError.BUSY);
        car.logout(logout::set);
        await(() -> logout.get() != CAppLibError.BUSY);
        assertNull(logout.get());
        assertFalse(box.loggedIn);

        // With the ignition on, the box refuses the login, and the library is expected to report
        // NO_LOGIN_ENGINE_ON instead of a lost connection.
        box.ignitionOn = true;
        assertEquals(CAppLibError.NO_LOGIN_ENGINE_ON, login(car, reservation));
        assertFalse(box.loggedIn);

        box.ignitionOn = false;
        assertNull(login(car, reservation));
        AtomicReference<CAppLibError> end = new AtomicReference<>(CAppLibError.BUSY);
        car.endReservation(reservation, end::set);
        await(() -> end.get() != CAppLibError.BUSY);
        assertNull(end.get());
        assertTrue(box.reservationEnded);
        // Awaited rather than asserted, because the library's reservation list may change only
        // after the end callback has run.
        await(() -> harness.reservation(reservation.getIdentifier()) == null);
    }

    /** A box that does not confirm within 3 s ends the session, and the login fails. */
    @Test
    public void loginFailsWhenTheBoxDoesNotConfirm() {
        CarBox box = new CarBox("C0:CC:00:00:00:08", "Hung box", 12, 405, 13, 3);
        Reservation reservation = harness.reservedNearbyCar(box);
        // Set after the car is reserved, so only the messages that follow go unconfirmed.
        box.confirmsMessages = false;

        assertEquals(CAppLibError.CONNECTION_LOST, login(reservation.getCar(), reservation));
        assertFalse(box.loggedIn);
        assertFalse(reservation.getCar().isConnected());
    }

    /** An encrypted answer that fails authentication is dropped; the session goes on and answers the next request. */
    @Test
    public void tamperedAnswerIsDroppedAndTheSessionGoesOn() {
        CarBox box = new CarBox("C0:CC:00:00:00:09", "Kia EV6", 12, 406, 14, 4);
        Car car = harness.reservedNearbyCar(box).getCar();
        AtomicReference<GPSData> first = requestGps(car);
        await(() -> first.get() != null);
        assertTrue(box.isEncrypting());

        // The box corrupts this many answers and counts down as it sends them. Waiting for zero
        // makes sure the tampered answer has gone out before the next request.
        box.tamperedAnswers = 1;
        AtomicReference<GPSData> tampered = requestGps(car);
        await(() -> box.tamperedAnswers == 0);
        AtomicReference<GPSData> next = requestGps(car);
        await(() -> next.get() != null);
        // Checked after the following answer has arrived. A null here means the tampered answer
        // never reached its callback, and the connection check shows the session was kept.
        assertNull(tampered.get());
        assertTrue(car.isConnected());
    }

    /** A box public key that can't be used ends the login parked for the key exchange, as a car out of reach. */
    @Test
    public void failedKeyExchangeEndsTheParkedLogin() {
        CarBox box = new CarBox("C0:CC:00:00:00:0A", "Mazda MX-30", 12, 407, 15, 4);
        // With an unusable box key, the login waiting for the key exchange is expected to fail as
        // CONNECTION_LOST, and the box never switches to encryption.
        box.sendsUnusableKey = true;
        Reservation reservation = harness.reservedNearbyCar(box);

        assertEquals(CAppLibError.CONNECTION_LOST, login(reservation.getCar(), reservation));
        assertFalse(box.loggedIn);
        assertFalse(box.isEncrypting());
    }

    /** The vehicle state, GPS position, dashboard and fuel card PIN read back what the box holds. */
    @Test
    public void readsVehicleStateGpsDashboardAndFuelCardPin() {
        CarBox box = new CarBox("C0:CC:00:00:00:04", "Skoda Enyaq", 12, 402, 9, 3);
        // Box values are set before the car is reserved. Each one is read back below through a
        // different request: mileage, fuel and latitude from the vehicle state, longitude from the
        // GPS request.
        box.mileageKm = 61234;
        box.latitude = 46.9480;
        box.longitude = 7.4474;
        box.fuelLevel = 42;
        box.fuelCardPin = 2468;
        Car car = harness.reservedNearbyCar(box).getCar();

        AtomicReference<VehicleState> state = new AtomicReference<>();
        car.requestVehicleState(new Car.VehicleStateResult() {
            @Override
            public void onComplete(VehicleState vehicleState) {
                state.set(vehicleState);
            }

            @Override
            public void onFailure(CAppLibError error) {
                // Any failure is turned into an AssertionError, so this request expects only
                // onComplete.
                throw new AssertionError(error);
            }
        });
        await(() -> state.get() != null);
        assertEquals(61234, state.get().getTotalMileage().getValue());
        assertEquals(42, state.get().getFuelCharge().getFuelChargeLevel1().getLevel());
        // Doubles are compared within 1e-6 of the degrees the box holds.
        assertEquals(46.9480, state.get().getLastPosition().getLat(), 1e-6);

        AtomicReference<GPSData> gps = requestGps(car);
        await(() -> gps.get() != null);
        assertEquals(7.4474, gps.get().getLon(), 1e-6);

        AtomicReference<Dashboard> dashboard = new AtomicReference<>();
        car.requestDashboard(new Car.DashboardResult() {
            @Override
            public void onCompletion(Dashboard value) {
                dashboard.set(value);
            }

            @Override
            public void onFailure(CAppLibError error) {
                throw new AssertionError(error);
            }
        });
        await(() -> dashboard.get() != null);
        assertEquals(42, dashboard.get().getFuelChargeLevel().getLevel());
        // No login happens in this test, so the dashboard reports LOGGED_OUT.
        assertEquals(Car.AuthState.LOGGED_OUT, dashboard.get().getAuthState());

        AtomicReference<FuelCardPin> pin = new AtomicReference<>();
        car.requestCardPin(new Car.FuelCardPinResult() {
            @Override
            public void onCompletion(FuelCardPin value) {
                pin.set(value);
            }

            @Override
            public void onFailure(CAppLibError error) {
                throw new AssertionError(error);
            }
        });
        await(() -> pin.get() != null);
        assertEquals(2468, pin.get().getPin());
    }

    /** The car's log file comes over in frames and reaches CCom; the library log is pushed too. */
    @Test
    public void uploadsTheCarLogFileAndPushesTheLibraryLog() {
        CarBox box = new CarBox("C0:CC:00:00:00:05", "Fiat 500e", 12, 403, 10, 3);
        byte[] log = new byte[700];
        // Fills 700 bytes with the letters a to z in a cycle: byte 0 is 'a', byte 25 is 'z', byte
        // 26 is 'a' again. The server copy can then be compared byte for byte.
        for (int i = 0; i < log.length; i++) {
            log[i] = (byte) ('a' + i % 26);
        }
        box.logFile = log;
        Car car = harness.reservedNearbyCar(box).getCar();

        List<FileUploadTransferState> states = new ArrayList<>();
        car.uploadLogfile(harness.app, new FileUploaderListener() {
            @Override
            public void onUpdate(FileUploadTransferState state, double progress, Path path) {
                states.add(state);
            }

            @Override
            public void onFileUploadError(CAppLibError error) {
                throw new AssertionError(error);
            }
        });
        // Waits for either end state, so a failed upload also ends the wait, and the next
        // assertion reports it.
        await(() -> states.contains(FileUploadTransferState.UPLOADED) || states.contains(FileUploadTransferState.FAILED));
        assertEquals(FileUploadTransferState.UPLOADED, states.get(states.size() - 1));
        // The car log is the first file on the server, because the library log is pushed only
        // after this check.
        CComServer.LogFile uploaded = harness.ccom.logFiles().get(0);
        assertEquals("car", uploaded.source());
        assertArrayEquals(log, uploaded.data());

        harness.clib.pushInternalLogfileToServer();
        await(() -> harness.ccom.logFiles().stream().anyMatch(file -> file.source().equals("library")));
        CComServer.LogFile library = harness.ccom.logFiles().stream().filter(file -> file.source().equals("library")).findFirst().get();
        // The library log is read as UTF-8 and must contain text logged by CLib.
        assertTrue(new String(library.data(), StandardCharsets.UTF_8).contains("CLib"));
    }

    /** The service job scan reports the cars in service mode only. */
    @Test
    public void serviceJobScanFindsConfigurableVehicles() {
        // The box with organization and vehicle id 0 is the one expected back in service mode. The
        // box with ids 12 and 404 must be left out.
        CarBox unconfigured = new CarBox("C0:CC:00:00:00:06", "org0car0", 0, 0, 11, 3);
        CarBox configured = new CarBox("C0:CC:00:00:00:07", "Opel Corsa-e", 12, 404, 12, 3);
        List<Car> found = new ArrayList<>();
        // A one-element array lets the lambda set the flag that the test thread polls.
        boolean[] done = {false};

        new ServiceJobScanHelper(harness.app).searchConfigurableVehicles(cars -> {
            found.addAll(cars);
            done[0] = true;
        });
        // Both boxes advertise only after the scan has started, so the helper sees each of them
        // before it reports.
        await(harness::isScanning);
        CarLibraryHarness.advertise(configured);
        CarLibraryHarness.advertise(unconfigured);
        await(() -> done[0]);

        assertEquals(1, found.size());
        assertTrue(found.get(0).isServiceMode());
        assertEquals(Arrays.asList("C0:CC:00:00:00:06"), Arrays.asList(found.get(0).getBtAddress()));
    }

    /**
     * Returns the reference at once. The callback fills it later, and callers wait for it to
     * become non-null. A failure is turned into an AssertionError instead of a value.
     */
    private static AtomicReference<GPSData> requestGps(Car car) {
        AtomicReference<GPSData> gps = new AtomicReference<>();
        car.requestLatestGPSPosition(new Car.GPSResult() {
            @Override
            public void onCompletion(GPSData gpsData) {
                gps.set(gpsData);
            }

            @Override
            public void onFailure(CAppLibError error) {
                throw new AssertionError(error);
            }
        });
        return gps;
    }

    /**
     * Starts a login and blocks the test thread until the callback answers. It returns null on
     * success, or the error reported.
     */
    private static CAppLibError login(Car car, Reservation reservation) {
        AtomicReference<CAppLibError> result = new AtomicReference<>(CAppLibError.BUSY);
        car.login(reservation, false, result::set);
        await(() -> result.get() != CAppLibError.BUSY);
        return result.get();
    }

    /**
     * Keeps only the connect, dashboard and usage events for the assertions. The other callbacks
     * do nothing.
     */
    private static final class RecordingListener implements CarListener {
        /**
         * Volatile, so values written by the listener callbacks are seen by the test thread's
         * polling reads.
         */
        volatile boolean connected;
        volatile Dashboard dashboard;
        volatile VehicleUsage usage;

        @Override
        public void car(Car car, VehicleUsage usage) {
            this.usage = usage;
        }

        @Override
        public void car(Car car, Dashboard dashboard) {
            this.dashboard = dashboard;
        }

        @Override
        public void car(Car car, boolean fuelCardDiscovered) {
        }

        @Override
        public void car(Car car, CAppLibError error) {
        }

        @Override
        public void car(Car car, Car.AuthState authState) {
        }

        @Override
        public void carDidLogoutAndDisconnect() {
        }

        @Override
        public void onCarDidDisconnectWithError(Car car, CAppLibError error) {
        }

        @Override
        public void onCarDidDisconnect(Car car) {
        }

        @Override
        public void onCarIsDisconnecting(Car car) {
        }

        @Override
        public void onCarDidConnect(Car car) {
            connected = true;
        }

        @Override
        public void onCarIsConnecting(Car car) {
        }
    }
}
