/*
 * Wraps the CLib Bluetooth library so that an app can find one reservation by its id, attach to
 * that reservation's car, and lock, unlock or read the car, with all results reported through
 * protected hooks that a subclass overrides. Control runs from connect through initialize, which
 * sets up the library singleton and user, then waits for the service to become ACTIVE. From there
 * refresh starts a scan, and scannerListener matches reservationId, stores the reservation and car
 * and marks the connection CONNECTED. The fields cAppLib, currentCar, currentReservation and state
 * are shared by every method, so lock, unlock and the request methods only act once a scan has
 * filled currentCar. Library results are turned into Status objects or BleErrorReason values, and
 * log messages go through the inherited LogListener.
 */
package de.alrilor.devices.external.landerel;

import android.content.Context;

import ch.landerel.ccorebtlib.CAppLibError;
import ch.landerel.ccorebtlib.CLib;
import ch.landerel.ccorebtlib.entities.Car;
import ch.landerel.ccorebtlib.entities.Dashboard;
import ch.landerel.ccorebtlib.entities.Reservation;
import ch.landerel.ccorebtlib.entities.vehicleState.ChargeCableState;
import ch.landerel.ccorebtlib.entities.vehicleState.DistanceUnit;
import ch.landerel.ccorebtlib.entities.vehicleState.FuelChargeLevel;
import ch.landerel.ccorebtlib.entities.vehicleState.GPSData;
import ch.landerel.ccorebtlib.entities.vehicleState.IgnitionState;
import ch.landerel.ccorebtlib.entities.vehicleState.Mileage;
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleState;
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleUsage;
import ch.landerel.ccorebtlib.interfaces.CarListener;
import ch.landerel.ccorebtlib.interfaces.ScannerListener;
import ch.landerel.ccorebtlib.utils.CAppLibLogLevel;

import de.alrilor.devices.common.BleErrorReason;
import de.alrilor.devices.common.ConnectionState;
import de.alrilor.devices.common.LogListener;
import de.alrilor.devices.external.landerel.states.LockedUnlocked;
import de.alrilor.devices.external.landerel.states.OffOn;
import de.alrilor.devices.external.landerel.states.Status;

import java.util.List;

@SuppressWarnings("unused")
public abstract class Connection implements LogListener {
    /**
     * Compared with Integer.parseInt against each reservation's identifier, so it must be a
     * decimal integer string; initialize rejects an empty value.
     */
    private final String reservationId;

    /**
     * Null means "not initialized". It stays null after an auth-data failure, so every later
     * connect, lock or unlock runs the credential check again.
     */
    private CLib cAppLib;

    /**
     * Starts as PENDING. setState compares against this value to decide whether the change hook
     * fires.
     */
    private ConnectionState state  = ConnectionState.PENDING;
    private Car currentCar = null;
    private Reservation currentReservation = null;

    private final String appKey;
    private final String userId;

    /**
     * Only stores the credentials; nothing is contacted until initialize or connect runs.
     */
    public Connection(String key, String user, String reservationId) {
        this.appKey = key;
        this.userId = user;
        this.reservationId = reservationId;
    }

    /**
     * Idempotent once cAppLib is set: later calls return after logging. State becomes INITIALIZING
     * first and is left there when the credential check fails.
     */
    public void initialize(Context context) {
        if (cAppLib != null) {
            log("⚒️ CAppLib is already initialized for this app session.");
            return;
        }

        log("⚒️ Initializing CAppLib...");
        setState(ConnectionState.INITIALIZING);

        // Any single empty credential aborts before the library singleton is touched, and the
        // subclass is told through onAuthenticationFailed.
        if(appKey.isEmpty() || userId.isEmpty() || reservationId.isEmpty()) {
            log("❗Failed to initialize Landerel - invalid auth data");
            onAuthenticationFailed();
            cAppLib = null;
            return;
        }

        // The application context is passed so the library's singleton is not tied to the lifetime
        // of the caller's Activity.
        cAppLib = CLib.Companion.getInstance(context.getApplicationContext());
        cAppLib.setConsoleLogLevel(CAppLibLogLevel.DEBUG);
        CLib.Companion.setUserId(this.userId, this.appKey, context.getApplicationContext());
    }

    @SuppressWarnings("unused")
    public void connect(Context context, Boolean loadReservationsOnly) {
        log("connect()");
        initialize(context);
        if (cAppLib == null) {
            return;
        }

        log("⚒️ Current service state: " + cAppLib.getServiceState().name());

        if(cAppLib.getServiceState() == CLib.ServiceState.ACTIVE) {
            refresh(loadReservationsOnly);
        } else {
            // The listener stays installed, so every later transition to ACTIVE triggers another
            // refresh and another registration of scannerListener.
            cAppLib.setServiceListener(cLibServiceState -> {
                log("⚒️ onCAppLibServiceStateChanged(): " + cLibServiceState.name());
                if(cLibServiceState == CLib.ServiceState.ACTIVE) {
                    refresh(loadReservationsOnly);
                }
            });
        }
    }

    /**
     * Resets state to PENDING, which fires onConnectionStateChanged if a previous scan left it
     * CONNECTED or DISCONNECTED. The scanner listener is registered before the reload starts so
     * that its callbacks reach scannerListener.
     */
    private void refresh(Boolean loadReservationsOnly) {
        setState(ConnectionState.PENDING);
        cAppLib.registerScannerListener(scannerListener);
        if(loadReservationsOnly) {
            log("only loading reservations");
            cAppLib.reloadReservations();
        } else {
            cAppLib.refresh(5);
        }
    }

    /**
     * Tells the car to disconnect only while CONNECTED, but always forgets the car and
     * reservation. It does not change state or unregister any listener.
     */
    public void disconnect() {
        if (cAppLib == null) {
            return;
        }
        if (currentCar != null && state == ConnectionState.CONNECTED) {
            currentCar.disconnect();
        }
        currentCar = null;
        currentReservation = null;
    }

    /**
     * Unlocking is a login with the stored reservation, and the outcome arrives later in
     * carLoginResult. Without a car found by a scan this silently does nothing.
     */
    public void unlock(Context context) {
        initialize(context);
        if (currentCar != null) {
            log("logging in (unlocking)...");
            currentCar.login(currentReservation, false, carLoginResult);
        }
    }

    /**
     * With endReservation true, the reservation is ended instead of logging out. Both paths report
     * LOCKED on success, through endReservationResult and carLogoutResult respectively.
     */
    public void lock(Context context, boolean endReservation) {
        initialize(context);
        if (currentCar == null) {
            return;
        }
        if(endReservation) {
            log("end reservation (locking)...");
            currentCar.endReservation(currentReservation, endReservationResult);
            return;
        }
        log("logging out (locking)...");
        currentCar.logout(carLogoutResult);
    }

    /**
     * The parameter shadows the field of the same name, so this.currentReservation is needed for
     * the assignment.
     */
    private void onReservationFound(Reservation currentReservation) {
        log("✅ Reservation is found");
        this.currentReservation = currentReservation;
    }

    private void onCarFound(Car currentCar) {
        log("✅ Car is found");
        this.currentCar = currentCar;
        connectToCar();
    }

    /**
     * The car is marked CONNECTED as soon as the object is found; onCarDidConnect in carListener
     * only logs. An existing listener on the car is kept rather than replaced by carListener.
     */
    private void connectToCar() {
        log("connectToCar()");
        if(currentCar.getListener() == null) {
            currentCar.setListener(carListener);
        }
        setState(ConnectionState.CONNECTED);
    }

    /**
     * An ALREADY_LOGGED_IN error counts as success, so repeated unlocks still report UNLOCKED. The
     * Status carries only centralLock; its other fields stay as a new Status leaves them.
     */
    private final Car.LoginResult carLoginResult = error -> {
        Status status = new Status();
        if(error == null || error == CAppLibError.ALREADY_LOGGED_IN) {
            log("Login successful");
            status.centralLock = LockedUnlocked.UNLOCKED;
            onStatusUpdate(status);
        } else {
            log("❗Failed to login - Error:" + error.name());
            onBleError(getBleErrorReason(error));
        }
    };

    /**
     * An ALREADY_LOGGED_OUT error counts as success and reports LOCKED. Any other error is mapped
     * to a BleErrorReason for onBleError.
     */
    private final Car.LogoutResult carLogoutResult = error -> {
        Status status = new Status();
        if(error == null || error == CAppLibError.ALREADY_LOGGED_OUT) {
            log("Logout successful");
            status.centralLock = LockedUnlocked.LOCKED;
            onStatusUpdate(status);
        } else {
            log("❗Failed to logout - Error:" + error.name());
            onBleError(getBleErrorReason(error));
        }
    };

    /**
     * An ALREADY_ENDED_RESERVATION error counts as success. The log text matches the logout path
     * even though a reservation end was requested.
     */
    private final Car.EndReservationResult endReservationResult = error -> {
        Status status = new Status();
        if(error == null || error == CAppLibError.ALREADY_ENDED_RESERVATION) {
            log("Logout successful");
            status.centralLock = LockedUnlocked.LOCKED;
            onStatusUpdate(status);
        } else {
            log("❗Failed to logout - Error:" + error.name());
            onBleError(getBleErrorReason(error));
        }
    };

    /**
     * The hook runs before the field is updated, so inside onConnectionStateChanged this.state
     * still holds the previous value.
     */
    private void setState(ConnectionState newState) {
        if (this.state != newState) {
            this.onConnectionStateChanged(newState);
        }

        this.state = newState;
    }

    /**
     * Without a car, the listener is failed synchronously. Otherwise the dashboard is mapped
     * through getStatusFromDashboardUpdate when the asynchronous result arrives.
     */
    public void requestDashboard(ReadStatusListener readStatusListener) {
        if (this.currentCar == null) {
            log("❗requestDashboard failed: currentCar is null");
            readStatusListener.onReadStatusFailure("❗requestDashboard failed: currentCar is null");
            return;
        }

        log("Reading Dashboard...");
        this.currentCar.requestDashboard(new Car.DashboardResult() {
            @Override
            public void onCompletion(Dashboard dashboard) {
                readStatusListener.onReadStatusSuccess(getStatusFromDashboardUpdate(dashboard));
            }

            @Override
            public void onFailure(CAppLibError error) {
                log("❗Reading Dashboard failed: " + error.toString());
                readStatusListener.onReadStatusFailure("❗Reading Dashboard failed: " + error.toString());
            }
        });
    }

    /**
     * The resulting Status holds only the position.
     */
    public void requestLatestGPSPosition(ReadStatusListener readStatusListener) {
        if (this.currentCar == null) {
            log("❗requestLatestGPSPosition failed: currentCar is null");
            readStatusListener.onReadStatusFailure("❗requestLatestGPSPosition failed: currentCar is null");
            return;
        }

        log("Reading GPS...");
        this.currentCar.requestLatestGPSPosition(new Car.GPSResult() {
            @Override
            public void onFailure(CAppLibError error) {
                log("❗Reading GPS data failed: " + error.toString());
                readStatusListener.onReadStatusFailure("❗Reading GPS data failed: " + error.toString());
            }

            @Override
            public void onCompletion(GPSData gpsData) {
                log("🛰️ Received GPS data:");
                log("🛰️ Timestamp: " + gpsData.getTimestamp());
                Status status = new Status();
                // The (double) cast unboxes the library's value, which is then narrowed to float.
                // Near latitude 47 the float step is 2^-18 degrees, about 3.8e-6°, or roughly 0.4
                // m.
                status.lat = (float) (double) gpsData.getLat();
                status.lng = (float) (double) gpsData.getLon();
                readStatusListener.onReadStatusSuccess(status);
            }
        });
    }

    /**
     * Same pattern as requestDashboard, but the fuller VehicleState is mapped by
     * getStatusFromVehicleState.
     */
    public void requestVehicleState(ReadStatusListener readStatusListener) {
        if (this.currentCar == null) {
            log("❗requestVehicleState failed: currentCar is null");
            readStatusListener.onReadStatusFailure("❗requestVehicleState failed: currentCar is null");
            return;
        }

        log("🚗 Reading vehicle state...");
        this.currentCar.requestVehicleState(new Car.VehicleStateResult() {
            @Override
            public void onComplete(VehicleState vehicleState) {
                readStatusListener.onReadStatusSuccess(getStatusFromVehicleState(vehicleState));
            }

            @Override
            public void onFailure(CAppLibError error) {
                log("❗Reading vehicle state failed: " + error.toString());
                readStatusListener.onReadStatusFailure("❗Reading vehicle state failed: " + error.toString());
            }
        });
    }

    //
    // Listeners
    //

    private final ScannerListener scannerListener = new ScannerListener() {
        @Override
        public void didStartScanning() {
            log("didStartScanning()");
        }

        @Override
        public void didUpdateReservations(List<Reservation> reservations) {
            log("didUpdateReservations() - reservations count:" + reservations.size());
            // Once a reservation and car are held while CONNECTED, later reservation updates are
            // ignored, so onCarFound does not rerun.
            if(state == ConnectionState.CONNECTED && currentReservation != null && currentCar != null) {
                log("✅ Already found reservation and car -> No need to continue.");
                return;
            }
            for (Reservation reservation : reservations) {
                // Parses reservationId once per reservation. A match whose car is null is still
                // stored, and the loop keeps looking; only a match with a car stops the scan and
                // exits.
                if(Integer.parseInt(reservationId) == reservation.getIdentifier()) {
                    onReservationFound(reservation);

                    Car car = reservation.getCar();
                    if(car != null) {
                        cAppLib.stopScan();
                        onCarFound(car);
                        break;
                    }
                }
            }
        }

        @Override
        public void didEndScanning() {
            log("didEndScanning()");
            // With no matching reservation, the subclass gets onFailedToLoadReservation. A
            // reservation without a car only becomes DISCONNECTED, and with both found nothing
            // changes.
            if(currentReservation == null) {
                log("❗SDK is not ready, telling user...");
                onFailedToLoadReservation();
                setState(ConnectionState.DISCONNECTED);
            } else if ((currentCar) == null) {
                log("❗No in-range car on the reservation");
                setState(ConnectionState.DISCONNECTED);
            }
        }

        @Override
        public void didEndScanningWithError(CAppLibError error) {
            log("❗didEndScanning() with error:" + error.toString());
            setState(ConnectionState.DISCONNECTED);
        }

        @Override
        public void didUpdateNearbyCars(List<Car> list) {
        }
    };

    /**
     * Only dashboard updates reach the subclass, as onStatusUpdate. Every other car event,
     * including connects and disconnects, is only logged and does not change state.
     */
    private final CarListener carListener = new CarListener() {
        @Override
        public void car(Car car, VehicleUsage usage) {
            log("onVehicleUsageReceived()");
        }

        @Override
        public void carDidLogoutAndDisconnect() {
            log("carDidLogoutAndDisconnect()");
        }

        @Override
        public void car(Car car, Dashboard dashboard) {
            log("dashboard update received.");
            onStatusUpdate(getStatusFromDashboardUpdate(dashboard));
        }

        @Override
        public void car(Car car, boolean fuelCardDiscovered) {
            log("didDiscoverFuelCard: " + fuelCardDiscovered);
        }

        @Override
        public void car(Car car, CAppLibError error) {
            log("❗didReceiveError: " + error.name());
        }

        @Override
        public void car(Car car, Car.AuthState authState) {
            log("didRecoverAuthState: " + authState.name());
        }

        @Override
        public void onCarDidDisconnectWithError(Car car, CAppLibError error) {
            log("❗onCarDidDisconnectWithError: " + error.name());
        }

        @Override
        public void onCarDidDisconnect(Car car) {
            log("onCarDidDisconnect()");
        }

        @Override
        public void onCarIsDisconnecting(Car car) {
            log("onCarIsDisconnecting()");
        }

        @Override
        public void onCarDidConnect(Car car) {
            log("onCarDidConnect()");
        }

        @Override
        public void onCarIsConnecting(Car car) {
            log("onCarIsConnecting()");
        }
    };

    //
    // Protected methods
    //
    protected void onStatusUpdate(Status status) {}

    protected void onConnectionStateChanged(ConnectionState state) {}

    protected void onAuthenticationFailed() {}

    protected void onFailedToLoadReservation() {}

    protected void onBleError(BleErrorReason reason) {  }

    //
    // Statusmapping
    //

    private Status getStatusFromDashboardUpdate(Dashboard update) {
        log("getStatusFromDashboardUpdate()");
        Status status = new Status();

        FuelChargeLevel level = update.getFuelChargeLevel();
        if(level != null) {
            status.fuelLevel = (float) level.getLevel();
        }
        Mileage drivenDistance = update.getDrivenDistance();
        if(drivenDistance != null) {
            status.drivenDistance = (float) drivenDistance.getValue();
            // Miles are converted to kilometres, for example 10 miles becomes 16.0934.
            if(drivenDistance.getUnit() == DistanceUnit.MILES) {
                status.drivenDistance = status.drivenDistance * 1.60934F;
            }
        }
        Dashboard.States states = update.getStates();

        IgnitionState ignitionState = states.getIgnition();
        log("getIgnition state: " + ignitionState.name());
        switch (ignitionState) {
            case ON: 
                status.ignition = OffOn.ON;
                break;
            case OFF:
                status.ignition = OffOn.OFF;
                break;
            case NOT_AVAILABLE: 
                status.ignition = OffOn.UNKNOWN;
                break;
        }

        ChargeCableState chargeCableState = states.getChargeCable();
        log("getChargeCable state: " + chargeCableState.name());
        switch (chargeCableState) {
            case PLUGGED_CHARGING: 
                status.charge = OffOn.ON;
                break;
            // A plugged cable that is not charging counts as OFF, the same as an unplugged cable.
            case UNPLUGGED, PLUGGED_NOT_CHARGING: 
                status.charge = OffOn.OFF;
                break;
            case NOT_CONFIGURED: 
                status.charge = OffOn.UNKNOWN;
                break;
        }

        Car.AuthState authState = update.getAuthState();
        log("getAuthState state: " + authState.name());
        // The auth state stands in for the lock state here, matching the login and logout results
        // above: logged in means UNLOCKED.
        switch (authState) {
            case LOGGED_IN:
                status.centralLock = LockedUnlocked.UNLOCKED;
                break;
            case LOGGED_OUT:
                status.centralLock = LockedUnlocked.LOCKED;
                break;
            case UNKNOWN: 
                status.centralLock = LockedUnlocked.UNKNOWN;
                break;
        }

        return status;
    }

    /**
     * Sets mileage from the total mileage, where the dashboard path sets drivenDistance.
     * getFuelCharge and getTotalMileage are dereferenced without null checks, while the last
     * position is optional.
     */
    private Status getStatusFromVehicleState(VehicleState vehicleState) {
        log("getStatusFromVehicleState()");
        Status status = new Status();

        // Set fuel level
        FuelChargeLevel level = vehicleState.getFuelCharge().getFuelChargeLevel1();
        if(level != null) {
            status.fuelLevel = (float) level.getLevel();
        }

        Mileage totalMileage = vehicleState.getTotalMileage();
        status.mileage = (float) totalMileage.getValue();

        if(totalMileage.getUnit() == DistanceUnit.MILES) {
            // The same miles-to-kilometres factor as in the dashboard mapping, for example 100
            // miles becomes 160.934.
            status.mileage = status.mileage * 1.60934F;
        }

        // Set ignition state
        IgnitionState ignitionState = vehicleState.getIgnitionState();
        log("getIgnition state: " + ignitionState.name());
        switch (ignitionState) {
            case ON:
                status.ignition = OffOn.ON;
                break;
            case OFF:
                status.ignition = OffOn.OFF;
                break;
            case NOT_AVAILABLE:
                status.ignition = OffOn.UNKNOWN;
                break;
        }

        // Set charge state
        ChargeCableState chargeCableState = vehicleState.getChargeCableState();
        log("getChargeCable state: " + chargeCableState.name());
        switch (chargeCableState) {
            case PLUGGED_CHARGING:
                status.charge = OffOn.ON;
                break;
            case UNPLUGGED, PLUGGED_NOT_CHARGING:
                status.charge = OffOn.OFF;
                break;
            case NOT_CONFIGURED:
                status.charge = OffOn.UNKNOWN;
                break;
        }

        GPSData lastGPSPosition = vehicleState.getLastPosition();
        if(lastGPSPosition != null) {
            log("🛰️ Timestamp: " + lastGPSPosition.getTimestamp());

            // Set GPS location
            status.lat = (float) (double) lastGPSPosition.getLat();
            status.lng = (float) (double) lastGPSPosition.getLon();
        }

        return status;
    }

    /**
     * Both engine-on codes collapse to IGNITION_IS_ON. Any error not listed here, including the
     * ALREADY_* codes if they ever arrive, becomes INTERNAL_ERROR.
     */
    private BleErrorReason getBleErrorReason(CAppLibError error) {
        switch (error) {
            case NO_LOGIN_ENGINE_ON,
                 NO_LOGOUT_ENGINE_ON:
                return BleErrorReason.IGNITION_IS_ON;
            case KEY_NOT_IN_CAR:
                return BleErrorReason.KEYFOB_IS_OUT;
            case FUEL_CARD_1_MISSING:
                return BleErrorReason.CARD_1_IS_OUT;
            case FUEL_CARD_2_MISSING:
                return BleErrorReason.CARD_2_IS_OUT;
            case FUEL_CARD_3_MISSING:
                return BleErrorReason.CARD_3_IS_OUT;
            case CHARGE_CABLE_UNPLUGGED:
                return BleErrorReason.CHARGE_CABLE_IS_OUT;
            case NO_LOGOUT_KEY_REMOVED_AT_LEAST_ONCE:
                return BleErrorReason.NO_LOGOUT_KEY_REMOVED_AT_LEAST_ONCE;
            default:
                return BleErrorReason.INTERNAL_ERROR;
        }
    }

    /**
     * Static and synchronized on the class, so it needs no Connection instance. It fetches the
     * library singleton directly with the given context rather than going through initialize.
     */
    public static synchronized void pushInternalLogs(Context context) {
        CLib.Companion.getInstance(context).pushInternalLogfileToServer();
    }
}
