package de.torralix.fleetbutler.helper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.BluetoothPermissionActivity;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.DeviceData;
import de.torralix.fleetbutler_sdk.models.EnumReplayReason;
import de.torralix.fleetbutler_sdk.models.EnumVehicleType;
import de.torralix.fleetbutler_sdk.models.Location;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection to the vehicle of a booking. getInstance picks the helper for the booking's device
 * (Landerel car box, CloudBoxx box, Omni, i-Lock-it v1/v2 or AXA bike lock) and keeps it for as
 * long as the same booking asks for it, so the screens of a booking share one connection. A
 * booking without such a device gets this base, which never connects: its vehicle is reached
 * remotely only.
 * <p>
 * Screens register as listeners; the connection is opened by the first screen that registers and
 * closed when the last one unregisters. The car state read from the device is kept in mCarState,
 * and in mOfflineCarState for the replay to the backend.
 */
public class VehicleConnectionHelper {

    public enum ConnectionStatus {
        CONNECTED,
        CONNECTING,
        DISCONNECTED
    }

    public enum BikeLockState {
        UNKNOWN,
        LOCKED,
        UNLOCKED,
        LOCKABLE,
        CANCELED_CLOSE_DUE_TO_MOVEMENT,
        CANCELED_OPEN_DUE_TO_BLOCKED_BOLT,
        CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT,
        CANCELED_CLOSE_DUE_TO_LOCKABLE_BY_HAND_ONLY
    }

    /**
     * Why the vehicle refused a lock or unlock it was asked for over Bluetooth.
     */
    public enum EnumBleActionError {
        IGNITION_IS_ON,
        KEYFOB_IS_OUT,
        CARD_1_IS_OUT,
        CARD_2_IS_OUT,
        KEY_REMOVED_ONCE,
        CHARGE_CABLE_IS_OUT,
        INTERNAL_ERROR
    }

    public interface VehicleConnectionListener {
        /**
         * @param carState     the vehicle's state as far as it is known, all readings merged
         * @param lastCarState the reading that brought this update
         */
        void onUpdateCarState(CarState carState, CarState lastCarState);

        void onCarConnectionChanged(ConnectionStatus connectionStatus);

        void onUpdateBikeLockState(BikeLockState bikeLockState);

        void onUpdateBikeLockBatteryState(int lockBatteryState);

        void onClientAuthenticationError();

        void onBleActionError(EnumBleActionError error);
    }

    public interface ReadCarStateListener {
        void onReadCarState(CarState carState);
    }

    public interface RenewAccessTokenListener {
        void onSuccess(Booking booking);

        void onFailure(Callback.Error error);
    }

    private static final int CONNECTION_NOTIFICATION_ID = 4201;
    private static final int LOCATION_PERMISSIONS_REQUEST_CODE = 4202;
    private static final int DEFAULT_WATCH_DOG_TIMEOUT = 10 * 1000;

    /**
     * The helper of the booking that asked last, shared by all its screens.
     */
    private static VehicleConnectionHelper sInstance;

    private final Context mHelperContext;
    private ConnectionStatus mConnectionStatus = ConnectionStatus.DISCONNECTED;
    /**
     * Listeners that only follow a connection opened by others; they neither open one nor keep
     * asking for permissions.
     */
    private final List<VehicleConnectionListener> mEmbeddedListeners = new CopyOnWriteArrayList<>();

    protected final List<VehicleConnectionListener> mListeners = new CopyOnWriteArrayList<>();
    protected CarState mCarState = new CarState();
    protected CarState mOfflineCarState = new CarState();
    protected Booking booking;

    public VehicleConnectionHelper(Context context) {
        mHelperContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    //region Instances

    /**
     * The helper for the booking's vehicle. The same booking gets the same helper back (with the
     * booking updated); another booking gets a new one, and the previous one is disconnected once
     * nobody listens to it any more.
     */
    public static synchronized VehicleConnectionHelper getInstance(Context context, Booking booking) {
        Class<? extends VehicleConnectionHelper> helperClass = getHelperClass(booking);
        if (sInstance != null
                && sInstance.getClass().equals(helperClass)
                && sInstance.booking != null && booking != null
                && sInstance.booking.id != null && sInstance.booking.id.equals(booking.id)) {
            sInstance.booking = booking;
            return sInstance;
        }
        if (sInstance != null && sInstance.mListeners.isEmpty()) {
            sInstance.disconnect();
        }
        VehicleConnectionHelper helper = createInstance(context.getApplicationContext() != null ? context.getApplicationContext() : context, booking);
        helper.booking = booking;
        if (booking != null && booking.carState != null) {
            helper.mOfflineCarState = CarState.fromJSON(booking.carState.toJSON());
            if (helper.mOfflineCarState == null) {
                helper.mOfflineCarState = new CarState();
            }
        }
        sInstance = helper;
        return helper;
    }

    /**
     * The helper of the booking in use, or null when no screen has asked for one yet.
     */
    public static synchronized VehicleConnectionHelper getCurrentInstance() {
        return sInstance;
    }

    private static Class<? extends VehicleConnectionHelper> getHelperClass(Booking booking) {
        DeviceData deviceData = booking != null ? booking.deviceData : null;
        if (deviceData == null) {
            return VehicleConnectionHelper.class;
        }
        if (deviceData.landerel != null) {
            return LanderelConnectionHelper.class;
        }
        if (deviceData.invers != null && deviceData.invers.macAddress != null) {
            return CloudBoxxConnectionHelper.class;
        }
        if (deviceData.omniBike != null) {
            return OmniLockConnectionHelper.class;
        }
        if (deviceData.movelo != null) {
            return ILockItV1ConnectionHelper.class;
        }
        if (deviceData.iLockItV2 != null) {
            return ILockItV2ConnectionHelper.class;
        }
        if (deviceData.axaLock != null && deviceData.axaLock.macAddress != null) {
            return AxaLockConnectionHelper.class;
        }
        return VehicleConnectionHelper.class;
    }

    private static VehicleConnectionHelper createInstance(Context context, Booking booking) {
        Class<? extends VehicleConnectionHelper> helperClass = getHelperClass(booking);
        if (helperClass == LanderelConnectionHelper.class) {
            return new LanderelConnectionHelper(context, booking.deviceData.landerel);
        }
        if (helperClass == CloudBoxxConnectionHelper.class) {
            return new CloudBoxxConnectionHelper(context, booking.deviceData.invers);
        }
        if (helperClass == OmniLockConnectionHelper.class) {
            return new OmniLockConnectionHelper(context, booking.deviceData.omniBike);
        }
        if (helperClass == ILockItV1ConnectionHelper.class) {
            return new ILockItV1ConnectionHelper(context, booking.deviceData.movelo);
        }
        if (helperClass == ILockItV2ConnectionHelper.class) {
            return new ILockItV2ConnectionHelper(context, booking.deviceData.iLockItV2);
        }
        if (helperClass == AxaLockConnectionHelper.class) {
            return new AxaLockConnectionHelper(context, booking.deviceData.axaLock);
        }
        return new VehicleConnectionHelper(context);
    }

    /**
     * Lets a screen opened on top of a booking screen follow the current connection, so that it
     * stays open while that screen is shown.
     */
    public static void registerEmbeddedListener(Activity activity, VehicleConnectionListener listener) {
        VehicleConnectionHelper helper = getCurrentInstance();
        if (helper != null) {
            helper.register(activity, listener, true, false);
        }
    }

    public static void unregisterEmbeddedListener(Activity activity, VehicleConnectionListener listener) {
        VehicleConnectionHelper helper = getCurrentInstance();
        if (helper != null) {
            helper.unregister(activity, listener);
        }
    }

    //endregion

    //region Listeners and connection

    /**
     * Adds the listener and opens the connection, unless the listener is embedded. Helpers with a
     * device check Bluetooth and location readiness before they call this.
     */
    public void register(Context context, VehicleConnectionListener listener, boolean isEmbeddedListener, boolean isByPassingBleReadiness) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (isEmbeddedListener) {
            if (!mEmbeddedListeners.contains(listener)) {
                mEmbeddedListeners.add(listener);
            }
            return;
        }
        mEmbeddedListeners.remove(listener);
        if (mConnectionStatus == ConnectionStatus.DISCONNECTED) {
            connect();
        }
    }

    /**
     * Removes the listener. The connection is closed when nobody listens any more.
     */
    public void unregister(Context context, VehicleConnectionListener listener) {
        mListeners.remove(listener);
        mEmbeddedListeners.remove(listener);
        if (mListeners.isEmpty() && mConnectionStatus != ConnectionStatus.DISCONNECTED) {
            log("No listener left, disconnecting");
            disconnect();
        }
    }

    public void connect() {
        log("connect");
    }

    public void startConnecting() {
        log("startConnecting");
    }

    public void disconnect() {
        log("disconnect");
        setNotification(false, getVehicleType());
    }

    public void openCar(Context context) {
        log("openCar");
    }

    public void closeCar(Context context, boolean closeFinally) {
        log("closeCar (finally: " + closeFinally + ")");
    }

    /**
     * Opens a lock that the user then closes by hand. Without a lockable mode this is a normal
     * lock.
     */
    public void enableLockableMode(Context context) {
        closeCar(context, false);
    }

    public void setConnected(ConnectionStatus connectionStatus) {
        ConnectionStatus previousStatus = mConnectionStatus;
        mConnectionStatus = connectionStatus;
        if (connectionStatus == ConnectionStatus.CONNECTED) {
            setNotification(true, getVehicleType());
        } else if (connectionStatus == ConnectionStatus.DISCONNECTED && previousStatus != ConnectionStatus.DISCONNECTED) {
            setNotification(false, getVehicleType());
        }
        for (VehicleConnectionListener listener : mListeners) {
            listener.onCarConnectionChanged(connectionStatus);
        }
    }

    public ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public boolean isConnected() {
        return mConnectionStatus == ConnectionStatus.CONNECTED;
    }

    public boolean isDisconnected() {
        return mConnectionStatus == ConnectionStatus.DISCONNECTED;
    }

    //endregion

    //region Car state

    public CarState getCarState() {
        return mCarState;
    }

    /**
     * Reads the vehicle's state. Without a device there is nothing to read, so the known state is
     * passed on at once.
     */
    public void getCarState(ReadCarStateListener readCarStateListener, boolean tolerateFailedReading) {
        readCarStateListener.onReadCarState(mCarState);
    }

    /**
     * Merges a reading into the known state and the state kept for the replay. With
     * notifyListeners the listeners get both, and a generic replay is scheduled where the helper
     * asks for one.
     */
    public void updateCarState(CarState carState, boolean notifyListeners) {
        if (carState == null) {
            return;
        }
        mergeCarState(mCarState, carState);
        mergeCarState(mOfflineCarState, carState);
        if (!notifyListeners) {
            return;
        }
        for (VehicleConnectionListener listener : mListeners) {
            listener.onUpdateCarState(mCarState, carState);
        }
        if (isGenericReplayStateOnStateUpdateRequired() && booking != null && booking.car != null) {
            genericReplayState(booking.id, booking.car, booking.deviceData != null ? booking.deviceData.replaySecret : null, null);
        }
    }

    private static void mergeCarState(CarState target, CarState reading) {
        if (target == reading) {
            return;
        }
        if (reading.location != null) target.location = reading.location;
        if (reading.fuel != null) target.fuel = reading.fuel;
        if (reading.mileage != null) target.mileage = reading.mileage;
        if (reading.centralLock != null) target.centralLock = reading.centralLock;
        if (reading.immobilizer != null) target.immobilizer = reading.immobilizer;
        if (reading.topBox != null) target.topBox = reading.topBox;
        if (reading.seatBox != null) target.seatBox = reading.seatBox;
        if (reading.doors != null) target.doors = reading.doors;
        if (reading.ignition != null) target.ignition = reading.ignition;
        if (reading.evCharging != null) target.evCharging = reading.evCharging;
        if (reading.keyfob != null) target.keyfob = reading.keyfob;
        if (reading.card1 != null) target.card1 = reading.card1;
        if (reading.card2 != null) target.card2 = reading.card2;
        if (reading.lockBatteryLevel != null) target.lockBatteryLevel = reading.lockBatteryLevel;
        target.updatedAt = reading.updatedAt != null ? reading.updatedAt : Calendar.getInstance();
    }

    /**
     * Takes the booking's device data for the next connection.
     */
    public void reloadFromBooking(Booking booking) {
        if (booking != null) {
            this.booking = booking;
        }
    }

    public BikeLockState getBikeLockState() {
        return BikeLockState.UNKNOWN;
    }

    //endregion

    //region Replay of the car state

    /**
     * Tells the backend from the device that the booking started, for devices that can only be
     * reached over Bluetooth. Returns whether a replay was scheduled; null or false means the
     * helper has no such replay.
     */
    public Boolean clientStartReplayState(Integer bookingId, Car car, String replaySecret, Location location) {
        return false;
    }

    public void startReplayState(Integer bookingId, Car car, String replaySecret, Location location) {
    }

    public void endReplayState(Integer bookingId, Car car, String replaySecret, Location location) {
    }

    public void genericReplayState(Integer bookingId, Car car, String replaySecret, Location location) {
    }

    public void replayState(Integer bookingId, Car car, EnumReplayReason reason, String replaySecret, Location location) {
    }

    //endregion

    //region What the vehicle supports

    public boolean isAbleToConnect(Context context) {
        return false;
    }

    public boolean isBluetoothPermissionsNeeded(Activity activity, boolean forceShowingNotice) {
        return false;
    }

    public boolean isBluetoothActivationNeeded(Activity activity, boolean forceShowingNotice) {
        return false;
    }

    public boolean isLocationPermissionNeeded(Activity activity, boolean forceShowingNotice) {
        return false;
    }

    public boolean isLocationServicesNeeded(Activity activity, boolean forceShowingNotice) {
        return false;
    }

    /**
     * The lock is closed by hand; the app only confirms it.
     */
    public boolean isOnlyManualLockable() {
        return false;
    }

    public boolean isSupportingLockableState() {
        DeviceData deviceData = getDeviceData();
        return deviceData != null && Boolean.TRUE.equals(deviceData.supportsLockableState);
    }

    public boolean isManualProcessToLockRequired() {
        DeviceData deviceData = getDeviceData();
        return deviceData != null && Boolean.TRUE.equals(deviceData.requiresManualProcessToLock);
    }

    /**
     * The vehicle cannot tell its position, so the phone's position is sent with its state.
     */
    public boolean isClientOnlyLocationReadingRequired() {
        DeviceData deviceData = getDeviceData();
        return deviceData != null && Boolean.TRUE.equals(deviceData.requiresClientLocation);
    }

    public boolean isClientAuthenticationRequired() {
        return false;
    }

    public boolean isOfferingNonBleFunctions() {
        return false;
    }

    public boolean isGenericReplayStateOnStateUpdateRequired() {
        return false;
    }

    /**
     * The device's access to the vehicle ran out and has to be renewed before it can connect.
     */
    public boolean isAccessTokenExpired() {
        return false;
    }

    public boolean isRenewAccessTokenNeeded() {
        return false;
    }

    /**
     * Loads the booking again, which brings fresh access data for the device, and takes it for the
     * next connection.
     */
    public void renewAccessToken(int bookingId, RenewAccessTokenListener listener) {
        log("Renewing access token for booking " + bookingId);
        Api.getInstance().getBooking(mHelperContext, bookingId, new Callback<Booking>() {
            @Override
            public void success(Booking renewedBooking) {
                reloadFromBooking(renewedBooking);
                listener.onSuccess(renewedBooking);
            }

            @Override
            public void failure(Callback.Error error, org.json.JSONObject json) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * How long a start, lock or unlock may take over Bluetooth before the remote way is tried.
     */
    public int getWatchDogTimeout() {
        return ConnectivityHelper.isConnectedToInternet(mHelperContext)
                ? connectedToInternetTimeoutValue()
                : notConnectedToInternetTimeoutValue();
    }

    public int notConnectedToInternetTimeoutValue() {
        return DEFAULT_WATCH_DOG_TIMEOUT;
    }

    public int connectedToInternetTimeoutValue() {
        return DEFAULT_WATCH_DOG_TIMEOUT;
    }

    //endregion

    //region Events for the listeners

    public void onClientAuthenticationError() {
        for (VehicleConnectionListener listener : mListeners) {
            listener.onClientAuthenticationError();
        }
    }

    public void onBleActionError(EnumBleActionError error) {
        log("BLE action error: " + error);
        for (VehicleConnectionListener listener : mListeners) {
            listener.onBleActionError(error);
        }
    }

    //endregion

    //region Notification

    /**
     * Shows or removes the ongoing notification that the app is connected to the vehicle.
     */
    public void setNotification(boolean show, EnumVehicleType vehicleType) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mHelperContext);
        if (!show) {
            notificationManager.cancel(CONNECTION_NOTIFICATION_ID);
            return;
        }
        String text = mHelperContext.getString(vehicleType == EnumVehicleType.BIKE
                ? R.string.vehicle_connection_notification_connected_bike_text
                : R.string.vehicle_connection_notification_connected_car_text);
        showNotification(notificationManager, text);
    }

    public void setConnectingNotification() {
        showNotification(NotificationManagerCompat.from(mHelperContext),
                mHelperContext.getString(R.string.vehicle_connection_notification_connecting_text));
    }

    private void showNotification(NotificationManagerCompat notificationManager, String text) {
        if (NotificationsHelper.checkIfNeedsNotificationPermission(mHelperContext)) {
            return;
        }
        NotificationsHelper.createNotificationChannels(mHelperContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mHelperContext, NotificationsHelper.CAR_CONNECTION_NOTIFICATIONS_CHANNEL)
                .setSmallIcon(R.drawable.ic_bluetooth_searching)
                .setContentTitle(mHelperContext.getString(R.string.white_label_app_name))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        try {
            notificationManager.notify(CONNECTION_NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            log("Notification not shown: " + e.getMessage());
        }
    }

    //endregion

    public void log(String message) {
        RemoteLogHelper.log(Log.DEBUG, message, getClass().getSimpleName(), hashCode());
    }

    protected DeviceData getDeviceData() {
        return booking != null ? booking.deviceData : null;
    }

    private EnumVehicleType getVehicleType() {
        if (booking != null && booking.car != null && booking.car.vehicleType != null) {
            return booking.car.vehicleType;
        }
        return EnumVehicleType.CAR;
    }

    //region Device readiness (static)

    public static boolean supportsBLE(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Location services are off, so no scan result would arrive.
     */
    public static boolean isLocationProviderNeeded(Activity activity) {
        if (activity == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && !LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /**
     * Opens the nearby-devices permission screen. Returns whether a request is shown.
     */
    public static boolean requestBluetoothPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        activity.startActivity(new Intent(activity, BluetoothPermissionActivity.class));
        ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_bottom, R.anim.hold);
        return true;
    }

    /**
     * Asks the user to turn Bluetooth on. Returns whether the request is shown.
     */
    public static boolean requestBluetoothActivation(Activity activity) {
        try {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static boolean requestLocationPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                LOCATION_PERMISSIONS_REQUEST_CODE);
        return true;
    }

    /**
     * Opens the location settings. Returns whether they are shown.
     */
    public static boolean requestLocationProvider(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    //endregion
}
