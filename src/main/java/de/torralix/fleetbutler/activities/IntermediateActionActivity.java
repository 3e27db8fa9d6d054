/*
 * Lets the user lock or unlock the vehicle of a running booking, first over a Bluetooth link
 * managed by the vehicle connection helper and, where the booking allows it, through a server
 * request as fallback. A button tap sets intent and pending-action flags, starts a watchdog timer,
 * and either sends the command at once when connected or waits for onCarConnectionChanged to call
 * the same method again once the link is up. Results come back through the helper's listener
 * callbacks or the API callbacks and end in onOpened, onClosed, onLockableSuccess or
 * showErrorState, which stop the watchdog and clear the flags. A progress overlay fragment shows
 * the steps; when its progress completes the overlay fades out, and the success dialog follows if
 * the action succeeded. Back navigation is blocked while the overlay is visible.
 */
package de.torralix.fleetbutler.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.api.WatchDog;
import de.torralix.fleetbutler.fragments.ConnectionProgressFragment;
import de.torralix.fleetbutler.helper.AcknowledgementHelper;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.LanderelConnectionHelper;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler.helper.LocationManagerHelper;
import de.torralix.fleetbutler.helper.RemoteLogHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper.EnumBleActionError;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.EnumLockState;
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState;
import de.torralix.fleetbutler_sdk.models.Location;

import org.json.JSONObject;

/**
 * Acts as the helper's listener, so it receives car state, bike lock state, connection and BLE
 * error events while registered.
 */
public class IntermediateActionActivity extends ModalActivity implements VehicleConnectionHelper.VehicleConnectionListener {
    private Button mLockActionButton;
    private ProgressBar mLockActionProgress;
    private TextView mLockDescription;

    private Button mUnlockActionButton;
    private ProgressBar mUnlockActionProgress;
    private TextView mUnlockDescription;

    /**
     * Intent extra key for the Parcelable booking; without a booking or its car, onCreate finishes
     * the screen at once.
     */
    public static final String ARGUMENT_BOOKING = "ARGUMENT_BOOKING";

    private Booking mBooking;

    private Location mDeviceLocation;
    private WatchDog mWatchDog;

    /**
     * Pending-action flags: while set, a CONNECTED event reruns intermediateUnlock or
     * intermediateLock; onOpened, onClosed, onLockableSuccess and resetFlags clear them.
     */
    private boolean mShouldLockOnConnect;
    private boolean mShouldUnlockOnConnect;
    private boolean mShouldEnableLockableOnConnect;
    /**
     * While set, an UNLOCKED, LOCKED or LOCKABLE report in the state callbacks counts as the
     * result of this screen's own command.
     */
    private boolean mListenForOpenEvent;
    private boolean mListenForCloseEvent;
    private boolean mListenForLockableEvent;
    /**
     * True from onCreate or onResume until onPause; reRegisterConnectionHelper registers again
     * only while it is true.
     */
    private boolean mIsRunning = false;
    /**
     * Set while a server lock or unlock request is pending, so setConnectionLogFailedState leaves
     * the buttons in their progress state.
     */
    private boolean mRemoteIntermediateLockIsRunning = false;
    private boolean mRemoteIntermediateUnlockIsRunning = false;

    private VehicleConnectionHelper mVehicleConnectionHelper;
    /**
     * Last Bluetooth error, kept so a failed server fallback can show that more specific message
     * instead of the generic one.
     */
    private EnumBleActionError mLastBleActionError;
    /**
     * The intent flags pick which button shows progress and which success text is used;
     * mIsActionSucceeded decides how the overlay ends when its progress completes.
     */
    private boolean mIsLockIntended;
    private boolean mIsUnlockIntended;
    private boolean mIsActionSucceeded;

    private FrameLayout mConnectionProgressFrame;
    private ConnectionProgressFragment mConnectionProgressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intermediate_action);

        mIsRunning = true;

        mBooking = getIntent().getParcelableExtra(ARGUMENT_BOOKING);

        // Returns before any view or helper is set up, so nothing below runs for an invalid
        // intent.
        if (mBooking == null || mBooking.car == null) {
            finishActivity();
            return;
        }

        // Reads a location early so server requests and replay states can carry coordinates; false
        // means no replay state is sent when the location arrives.
        requestCurrentLocation(false);

        mConnectionProgressFrame = findViewById(R.id.connection_overlay_frame);

        // The third argument tells the fragment whether the car has usage instructions to offer.
        mConnectionProgressFragment = ConnectionProgressFragment.newInstance(getConnectionProgressListener(),
                false,
                mBooking == null || mBooking.car == null ?
                        false : !TextUtils.isEmpty(mBooking.car.vehicleUsageInstructionsUrl)
        );

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.connection_overlay_frame, mConnectionProgressFragment)
                .commit();

        // Must happen before setDefaultUIState, which asks the helper about lockable and
        // manual-lock support.
        mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, mBooking);
        mVehicleConnectionHelper.register(this, this, false, false);
        mLockDescription = findViewById(R.id.lock_description);
        mLockActionButton = findViewById(R.id.lock_action_button);
        mLockActionProgress = findViewById(R.id.lock_action_progress);
        mUnlockDescription = findViewById(R.id.unlock_description);
        mUnlockActionButton = findViewById(R.id.unlock_action_button);
        mUnlockActionProgress = findViewById(R.id.unlock_action_progress);

        setDefaultUIState();

        mLockActionButton.setOnClickListener(view -> {
            intermediateLock();
        });

        mUnlockActionButton.setOnClickListener(view -> {
            intermediateUnlock();
        });

        findViewById(R.id.close).setOnClickListener(v -> {
            finishActivity();
        });
    }

    /**
     * While shouldStart is true both buttons are greyed and disabled, and the chosen button's text
     * is hidden by a text scale of 0 with its spinner shown. Example: (false, true) hides the
     * unlock text and shows its spinner, while the lock button is only greyed. The spinner change
     * happens only for a visible button.
     */
    private void handleProgressOnAction(boolean wasIntendedToLock, boolean shouldStart) {
        ViewCompat.setBackgroundTintList(
                mLockActionButton,
                ContextCompat.getColorStateList(this, shouldStart ?
                        R.color.colorLightGray : R.color.colorAccentLight)
        );

        ViewCompat.setBackgroundTintList(
                mUnlockActionButton,
                ContextCompat.getColorStateList(this, shouldStart ?
                        R.color.colorLightGray : R.color.colorAccentLight)
        );

        mLockActionButton.setEnabled(!shouldStart);
        mUnlockActionButton.setEnabled(!shouldStart);

        if (wasIntendedToLock) {
            if (mLockActionButton.getVisibility() == View.VISIBLE) {
                mLockActionButton.setTextScaleX(shouldStart ? 0 : 1);
                mLockActionProgress.setVisibility(shouldStart ? View.VISIBLE : View.GONE);
            }
        } else {
            if (mUnlockActionButton.getVisibility() == View.VISIBLE) {
                mUnlockActionButton.setTextScaleX(shouldStart ? 0 : 1);
                mUnlockActionProgress.setVisibility(shouldStart ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The lock button shows when Bluetooth with client lock or a remote lock is supported. It is
     * hidden again when the vehicle can only be locked by hand and has no lockable state. Any
     * hidden action gets the manual-description text instead of the generic one.
     */
    private void setDefaultUIState() {
        String lockDescription = getString(R.string.intermediate_lock_generic_description_text);
        String unlockDescription = getString(R.string.intermediate_unlock_generic_description_text);
        boolean lockIsVisible = (BookingHelper.supportsBleConnection(mBooking) && BookingHelper.supportsClientLock(mBooking)) ||
                BookingHelper.supportsRemoteLock(mBooking);

        if (lockIsVisible &&
                mVehicleConnectionHelper.isOnlyManualLockable() &&
                !mVehicleConnectionHelper.isSupportingLockableState()) {
            lockIsVisible = false;
        }

        boolean unlockIsVisible = (BookingHelper.supportsBleConnection(mBooking) && BookingHelper.supportsClientUnlock(mBooking)) ||
                BookingHelper.supportsRemoteUnlock(mBooking);

        if (!lockIsVisible) {
            lockDescription = getString(R.string.intermediate_lock_manual_description_text);
        }

        if (!unlockIsVisible) {
            unlockDescription = getString(R.string.intermediate_unlock_manual_description_text);
        }

        setUIData(lockDescription, lockIsVisible, unlockDescription, unlockIsVisible);
    }

    private void setUIData(String lockDescription, boolean lockIsVisible, String unlockDescription, boolean unlockIsVisible) {
        mLockActionButton.setVisibility(lockIsVisible ? View.VISIBLE : View.GONE);
        mUnlockActionButton.setVisibility(unlockIsVisible ? View.VISIBLE : View.GONE);

        mLockDescription.setText(lockDescription);
        mUnlockDescription.setText(unlockDescription);

        // The manual-lock hint is only ever made visible here, never hidden again.
        if (mVehicleConnectionHelper.isManualProcessToLockRequired()) {
            findViewById(R.id.manual_lock_hint_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on a button tap and again from onCarConnectionChanged while mShouldUnlockOnConnect is
     * set.
     */
    private void intermediateUnlock() {
        log("☝️ [User-Interaction] intermediateUnlock");
        if (isConnectionPreconditionsCorrect()) {
            mLastBleActionError = null;
            mIsLockIntended = false;
            mIsUnlockIntended = true;

            // On a rerun after connecting, the overlay is already visible and a pending flag is
            // set, so setConnectionLogStartState keeps the existing log instead of restarting it.
            setConnectionLogStartState(false);
            changeConnectionLogOverlayVisibility(true, false);

            handleProgressOnAction(false, true);
            mIsActionSucceeded = false;
            logConnectionChange(getString(R.string.booking_connection_log_overlay_via_bluetooth_title),
                    ContextCompat.getDrawable(this, R.drawable.ic_bluetooth_searching));
            // Moves the overlay progress to 20 over a duration of 3000, giving a partial step
            // until a real result arrives.
            logConnectionProgress(20, 3000);

            // Stops any earlier timer so only one watchdog can trigger a fallback or failure.
            if (mWatchDog != null) {
                mWatchDog.cancel();
            }

            // Without client unlock support there is no Bluetooth path: the server unlock is used
            // directly, or failure is shown if that is not supported either.
            if (!BookingHelper.supportsClientUnlock(mBooking)) {
                if (BookingHelper.supportsRemoteUnlock(mBooking)) {
                    handleRemoteIntermediateUnlockAction(mBooking);
                    return;
                }

                showGenericFailureState();
                return;
            }

            // Set before the connection check so a later CONNECTED event repeats this unlock.
            mShouldUnlockOnConnect = true;

            // If the timer runs out, bookings with remote unlock fall back to the server request;
            // client-only bookings end in the failure state after 30000.
            if (BookingHelper.supportsRemoteUnlock(mBooking)) {
                mWatchDog = getRemoteSupportingUnlockWatchDog();
            } else {
                mWatchDog = getClientOnlyWatchDog();
            }

            mWatchDog.start();

            if (mVehicleConnectionHelper == null) {
                return;
            }

            // When connected, the open command is sent and an UNLOCKED report is awaited; when
            // disconnected, re-registering starts a new connection attempt. In any other state
            // nothing is sent here and the pending flag covers the retry.
            if (mVehicleConnectionHelper.isConnected()) {
                mListenForOpenEvent = true;
                mVehicleConnectionHelper.openCar(this);
            } else if (mVehicleConnectionHelper.isDisconnected()) {
                reRegisterConnectionHelper();
            }
        }
    }

    /**
     * Unregisters and then registers again to force a fresh connection; while paused, the screen
     * stays unregistered until onResume registers it.
     */
    private void reRegisterConnectionHelper() {
        if (mVehicleConnectionHelper != null) {
            mVehicleConnectionHelper.unregister(this, this);
            if (mIsRunning) {
                mVehicleConnectionHelper.register(this, this,
                        false, false);
            }
        }
    }

    /**
     * Mirrors intermediateUnlock for locking, with an extra lockable-mode path for vehicles that
     * support it.
     */
    private void intermediateLock() {
        log("☝️ [User-Interaction] intermediateLock");
        if (isConnectionPreconditionsCorrect()) {
            mLastBleActionError = null;
            mIsUnlockIntended = false;
            mIsLockIntended = true;

            setConnectionLogStartState(true);
            changeConnectionLogOverlayVisibility(true, true);

            handleProgressOnAction(true, true);
            mIsActionSucceeded = false;

            logConnectionChange(getString(R.string.booking_connection_log_overlay_via_bluetooth_title),
                    ContextCompat.getDrawable(this, R.drawable.ic_bluetooth_searching));

            logConnectionProgress(20, 3000);

            if (mWatchDog != null) {
                mWatchDog.cancel();
            }

            // Without client lock support, the server lock is the only path; the method returns in
            // both cases.
            if (!BookingHelper.supportsClientLock(mBooking)) {
                if (BookingHelper.supportsRemoteLock(mBooking)) {
                    handleRemoteIntermediateLockAction(mBooking);
                } else {
                    showGenericFailureState();
                }
                return;
            }

            if (BookingHelper.supportsRemoteLock(mBooking)) {
                mWatchDog = getRemoteSupportingLockWatchDog();
            } else {
                mWatchDog = getClientOnlyWatchDog();
            }

            mWatchDog.start();

            // Vehicles with a lockable state are switched into that mode rather than closed, and
            // the user finishes locking by hand. Success arrives as a LOCKABLE report. When not
            // connected, nothing more is done here until a CONNECTED event reruns this method.
            if (mVehicleConnectionHelper.isSupportingLockableState()) {
                mShouldEnableLockableOnConnect = true;
                if (mVehicleConnectionHelper.isConnected()) {
                    mListenForLockableEvent = true;
                    mVehicleConnectionHelper.enableLockableMode(this);
                }

                return;
            }

            mShouldLockOnConnect = true;

            if (mVehicleConnectionHelper.isConnected()) {
                mListenForCloseEvent = true;
                // closeCar is only sent after getCarState has delivered its callback.
                mVehicleConnectionHelper.getCarState(carState ->
                        mVehicleConnectionHelper.closeCar(this, false), false);
            } else if (mVehicleConnectionHelper.isDisconnected()) {
                reRegisterConnectionHelper();
            }
        }
    }

    /**
     * Checks conditions, needed for successful car-connection/usage.
     * If not, the conditions gets displayed to user.
     */
    private Boolean isConnectionPreconditionsCorrect() {
        // Returns false only when the helper exists, reports it can connect, and at least one
        // location or Bluetooth check says something is still needed; every other case returns
        // true.
        if (mVehicleConnectionHelper == null ||
                !mVehicleConnectionHelper.isAbleToConnect(this) ||
                !(mVehicleConnectionHelper.isLocationPermissionNeeded(this, true) ||
                        mVehicleConnectionHelper.isLocationServicesNeeded(this, true) ||
                        mVehicleConnectionHelper.isBluetoothPermissionsNeeded(this, true) ||
                        mVehicleConnectionHelper.isBluetoothActivationNeeded(this, true)
                )
        ) {
            return true;
        }

        setPreconditionsFailedState();
        return false;
    }

    /**
     * Clears all flags, hides the overlay and re-registers the helper for a fresh connection
     * attempt.
     */
    private void setPreconditionsFailedState() {
        resetFlags();
        setConnectionLogFailedState();
        reRegisterConnectionHelper();
    }

    /**
     * Timeout comes from the helper; when it fires, the lock falls back to the server request.
     */
    private WatchDog getRemoteSupportingLockWatchDog() {
        return new WatchDog(mVehicleConnectionHelper.getWatchDogTimeout()) {
            @Override
            public void onReset() {
                log("🐶 Watchdog fired");
                handleRemoteIntermediateLockAction(mBooking);
            }
        };
    }

    private WatchDog getRemoteSupportingUnlockWatchDog() {
        return new WatchDog(mVehicleConnectionHelper.getWatchDogTimeout()) {
            @Override
            public void onReset() {
                log("🐶 Watchdog fired");
                handleRemoteIntermediateUnlockAction(mBooking);
            }
        };
    }

    /**
     * Fixed 30000 timeout with no fallback, used when the booking has no remote action.
     */
    private WatchDog getClientOnlyWatchDog() {
        return new WatchDog(30000) {
            @Override
            public void onReset() {
                log("🐶 Watchdog fired");
                showGenericFailureState();
            }
        };
    }

    /**
     * Without a booking id nothing is sent and the screen stays as it is.
     */
    private void handleRemoteIntermediateLockAction(Booking passedBooking) {
        if (passedBooking.id == null) return;

        log("📡 Starting remote intermediate-lock");

        changeConnectionLogOverlayVisibility(true, true);
        mIsActionSucceeded = false;

        logConnectionChange(getString(R.string.booking_connection_log_overlay_via_cellular_title),
                ContextCompat.getDrawable(this, R.drawable.ic_wifi_bars_24dp));
        logConnectionProgress(20, 3000);

        Api.ParamsForIntermediateLockBuilder intermediateLockBuilder =
                new Api.ParamsForIntermediateLockBuilder();

        // Coordinates are only added when a location is known; the request goes out without them
        // otherwise.
        if (mDeviceLocation != null) {
            intermediateLockBuilder.setClientLat(mDeviceLocation.lat);
            intermediateLockBuilder.setClientLng(mDeviceLocation.lng);
        }

        // Set before the request so a failure reported meanwhile keeps the buttons in their
        // progress state.
        mRemoteIntermediateLockIsRunning = true;
        Api.getInstance().intermediateLock(this, passedBooking.id, intermediateLockBuilder,
                new BasicCallback<Booking>(this) {
                    @Override
                    public void success(Booking booking) {
                        super.success(booking);
                        mRemoteIntermediateLockIsRunning = false;
                        // The returned booking replaces the current one, so later replay states
                        // use its data.
                        mBooking = booking;

                        // Lockable vehicles go through onLockableSuccess(true), which routes
                        // straight to onClosed.
                        if (mVehicleConnectionHelper.isSupportingLockableState()) {
                            onLockableSuccess(true);
                        } else {
                            onClosed();
                        }
                    }

                    @Override
                    public void failure(Callback.Error error, JSONObject json) {
                        mRemoteIntermediateLockIsRunning = false;
                        // A client-side failure on a lockable vehicle is treated as the lockable
                        // state: the user is told to lock by hand and no error is shown.
                        if (ErrorHelper.lockProcessFailedBecauseOfClientError(error, json) &&
                                mVehicleConnectionHelper.isSupportingLockableState()) {
                            onLockableSuccess(false);
                            return;
                        }

                        super.failure(error, json);
                        // A Bluetooth error from the earlier attempt is shown in preference to the
                        // generic lock error.
                        if (mLastBleActionError != null) {
                            showBleActionError(mLastBleActionError);
                        } else {
                            showErrorState(getString(R.string.intermediate_lock_lock_error_message));
                        }
                    }
                });
    }

    private void handleRemoteIntermediateUnlockAction(Booking passedBooking) {
        if (passedBooking.id == null) return;

        log("📡 Starting remote intermediate-unlock");

        changeConnectionLogOverlayVisibility(true, false);
        mIsActionSucceeded = false;
        logConnectionChange(getString(R.string.booking_connection_log_overlay_via_cellular_title),
                ContextCompat.getDrawable(this, R.drawable.ic_wifi_bars_24dp));
        logConnectionProgress(20, 3000);

        // When the team requires proximity and there is no Bluetooth link, a fresh location is
        // requested and the cached one is used on timeout or failure. With a link, the cached
        // location is sent along with the CONNECTED near-vehicle state. Without the requirement,
        // neither location nor near-vehicle state is sent.
        if (TeamHelper.featureRequiresClientProximityForRemoteUnlock()) {
            if (mVehicleConnectionHelper == null || !mVehicleConnectionHelper.isConnected()) {
                log("Trying to read user's location...");
                LocationManagerHelper.requestSingleUpdate(this, new LocationManagerHelper.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(Location location) {
                        log("Reading user's location ->" + (location == null ? "null" : "success"));
                        // A null location here leads to a request without coordinates.
                        remoteIntermediateUnlock(passedBooking.id, location, null);
                    }

                    @Override
                    public void onReadLocationTimeout() {
                        log("Reading user's location -> timeout");
                        log("Trying last known location...");
                        remoteIntermediateUnlock(passedBooking.id, mDeviceLocation, null);
                    }

                    @Override
                    public void onReadLocationFailed() {
                        log("Reading user's location -> failure");
                        log("Trying last known location...");
                        remoteIntermediateUnlock(passedBooking.id, mDeviceLocation, null);
                    }
                });
                return;
            }

            remoteIntermediateUnlock(passedBooking.id, mDeviceLocation, EnumNearVehicleState.CONNECTED);
        } else {
            remoteIntermediateUnlock(passedBooking.id, null, null);
        }
    }

    /**
     * Builds the unlock parameters from whatever is non-null and sends the server request.
     */
    private void remoteIntermediateUnlock(Integer bookingId, Location initialLocation,
                                          EnumNearVehicleState nearVehicleState) {
        Api.ParamsForIntermediateUnlockBuilder intermediateUnlockBuilder =
                new Api.ParamsForIntermediateUnlockBuilder();

        if (initialLocation != null) {
            intermediateUnlockBuilder.setClientLat(initialLocation.lat);
            intermediateUnlockBuilder.setClientLng(initialLocation.lng);
        }

        if (nearVehicleState != null) {
            intermediateUnlockBuilder.setClientNearVehicle(nearVehicleState);
        }

        mRemoteIntermediateUnlockIsRunning = true;
        Api.getInstance().intermediateUnlock(this, bookingId, intermediateUnlockBuilder,
                new BasicCallback<Booking>(this) {
                    @Override
                    public void success(Booking booking) {
                        super.success(booking);
                        mRemoteIntermediateUnlockIsRunning = false;
                        mBooking = booking;
                        onOpened();
                    }

                    @Override
                    public void failure(Callback.Error error, JSONObject json) {
                        mRemoteIntermediateUnlockIsRunning = false;
                        // A true return means the proximity error has already been shown, so the
                        // generic handling is skipped and only the screen state is restored.
                        if (ErrorHelper.handleProximityError(IntermediateActionActivity.this, error, json)) {
                            // Restores the buttons and overlay, stops the timer and clears flags
                            // without showing a second error.
                            handleProgressOnAction(mIsLockIntended, false);
                            setConnectionLogFailedState();
                            if (mWatchDog != null) {
                                mWatchDog.cancel();
                            }
                            resetFlags();
                            return;
                        }

                        super.failure(error, json);
                        if (mLastBleActionError != null) {
                            showBleActionError(mLastBleActionError);
                        } else {
                            showErrorState(getString(R.string.intermediate_lock_unlock_error_message));
                        }
                    }
                });
    }

    @Override
    public void onUpdateCarState(CarState previousState, CarState newState) {
        if (mListenForOpenEvent && newState.centralLock == EnumLockState.UNLOCKED) {
            onOpened();
        }

        if (mListenForCloseEvent && newState.centralLock == EnumLockState.LOCKED) {
            onClosed();
        }
    }

    @Override
    public void onUpdateBikeLockState(VehicleConnectionHelper.BikeLockState state) {
        // Bike locks report states; success states only count while listening, but the cancel
        // states below always show their error.
        if (mListenForOpenEvent && state.equals(VehicleConnectionHelper.BikeLockState.UNLOCKED)) {
            onOpened();
        }

        if (mListenForCloseEvent && state.equals(VehicleConnectionHelper.BikeLockState.LOCKED)) {
            onClosed();
        }

        if (mListenForLockableEvent && state.equals(VehicleConnectionHelper.BikeLockState.LOCKABLE)) {
            onLockableSuccess(false);
        }

        if (state.equals(VehicleConnectionHelper.BikeLockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT)) {
            showErrorState(getString(R.string.movelo_communicator_open_blocked_bolt_error_message));
        }

        if (state.equals(VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT)) {
            showErrorState(getString(R.string.movelo_communicator_close_blocked_bolt_error_message));
        }

        if (state.equals(VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_MOVEMENT)) {
            showErrorState(getString(R.string.movelo_communicator_close_movement_error_message));
        }

        if (state.equals(VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_LOCKABLE_BY_HAND_ONLY)) {
            showErrorState(getString(R.string.return_requirement_central_lock_label));
        }
    }

    @Override
    public void onUpdateBikeLockBatteryState(int batteryPercentage) {
        //Ignored
    }

    @Override
    public void onClientAuthenticationError() {
        //nothing to do here
    }

    @Override
    public void onBleActionError(EnumBleActionError error) {
        mLastBleActionError = error;

        // Internal errors trigger the watchdog's fallback right away
        if (error == EnumBleActionError.INTERNAL_ERROR) {

            if (mWatchDog != null) {
                mWatchDog.cancel();
                mWatchDog.onFireReset();
            }
        } else {
            if (mWatchDog != null) {
                mWatchDog.cancel();
            }
            showBleActionError(mLastBleActionError);
        }

        // Cleared in both branches, so setConnectionLogFailedState no longer sees a running
        // watchdog and the next action creates a new one.
        mWatchDog = null;
    }

    /**
     * onClosed and onOpened clear their pending and listen flags, schedule a replay state and show
     * success.
     */
    private void onClosed() {
        mShouldLockOnConnect = false;
        mListenForCloseEvent = false;

        sendReplayState();
        showSuccessState();
    }

    private void onOpened() {
        mShouldUnlockOnConnect = false;
        mListenForOpenEvent = false;

        sendReplayState();
        showSuccessState();
    }

    /**
     * isLocked true means the vehicle is already locked and ends as a normal close. Otherwise the
     * progress is finished, and after 500 the dialog asking the user to lock by hand appears.
     */
    private void onLockableSuccess(boolean isLocked) {
        mShouldEnableLockableOnConnect = false;
        mListenForLockableEvent = false;

        if (mWatchDog != null) {
            mWatchDog.cancel();
        }

        mIsActionSucceeded = true;
        if (isLocked) {
            onClosed();
            return;
        }

        logConnectionProgress(100, 500);
        new Handler().postDelayed(this::showManualLockableState, 500);
    }

    @Override
    public void onCarConnectionChanged(VehicleConnectionHelper.ConnectionStatus status) {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment.switchBluetoothConnectionState(status);
        }

        if (status == VehicleConnectionHelper.ConnectionStatus.CONNECTED) {
            if (mShouldUnlockOnConnect) {
                intermediateUnlock();
            } else if (mShouldLockOnConnect || mShouldEnableLockableOnConnect) {
                intermediateLock();
            }

            // Request location, if necessary
            if (mVehicleConnectionHelper.isClientOnlyLocationReadingRequired()) {
                requestCurrentLocation(true);
                return;
            }

            sendReplayState();
        }
    }

    /**
     * Needs a car; the replay secret is optional and is passed as null when there is no device
     * data.
     */
    private void sendReplayState() {
        if (mBooking.car != null) {
            String replaySecret = mBooking.deviceData != null ? mBooking.deviceData.replaySecret : null;
            log("🔁 Trying to schedule a generic replay state...");
            mVehicleConnectionHelper.genericReplayState(mBooking.id, mBooking.car, replaySecret, mDeviceLocation);
        }
    }

    /**
     * With the overlay visible, only the progress is completed to 100. The fragment's
     * onProgressCompleted then hides the overlay, and the fade-out shows the success dialog.
     * Without the overlay, the dialog is shown directly.
     */
    private void showSuccessState() {
        if (mWatchDog != null) {
            mWatchDog.cancel();
        }

        handleProgressOnAction(mIsLockIntended, false);
        mIsActionSucceeded = true;

        if (mConnectionProgressFrame != null && mConnectionProgressFrame.getVisibility() == View.VISIBLE) {
            logConnectionProgress(100, 500);
            return;
        }

        showSuccessDialog();
    }

    private void showSuccessDialog() {
        AcknowledgementHelper.showSuccessDialog(this,
                mIsLockIntended ?
                        getString(R.string.vehicle_is_locked_success_text) :
                        getString(R.string.vehicle_is_unlocked_success_text),
                null
        );

        // Clears both intents once the success message has been chosen.
        mIsLockIntended = mIsUnlockIntended = false;
    }

    /**
     * Restores the buttons, hides the overlay, shows the message in an alert with an empty title,
     * stops the timer and clears all flags.
     */
    private void showErrorState(String message) {
        handleProgressOnAction(mIsLockIntended, false);
        setConnectionLogFailedState();
        AcknowledgementHelper.showAlertDialog(this, "", message);

        if (mWatchDog != null) {
            mWatchDog.cancel();
        }

        resetFlags();
    }


    private void showGenericFailureState() {
        // Unlock intent is checked first; with neither intent set, a general failure text is used.
        if (mIsUnlockIntended) {
            showErrorState(getString(R.string.intermediate_lock_unlock_error_message));
            return;
        }

        if (mIsLockIntended) {
            showErrorState(getString(R.string.intermediate_lock_lock_error_message));
            return;
        }

        showErrorState(getString(R.string.common_error_failure_error));
    }

    private void showBleActionError(EnumBleActionError error) {
        showErrorState(LanderelConnectionHelper.getErrorTextFromBleActionError(this, error, mBooking));
    }

    /**
     * Leaves the remote-running flags and the last Bluetooth error untouched.
     */
    private void resetFlags() {
        mIsLockIntended = false;
        mIsUnlockIntended = false;
        mIsActionSucceeded = false;

        mShouldLockOnConnect = false;
        mShouldUnlockOnConnect = false;
        mShouldEnableLockableOnConnect = false;

        mListenForOpenEvent = false;
        mListenForCloseEvent = false;
        mListenForLockableEvent = false;
    }

    private void showManualLockableState() {
        // Needed because this runs delayed and the activity may have finished meanwhile.
        if (isFinishing()) return;
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog);

        // Uses the booking's lockable timeout, or 60 when device data or the timeout is missing;
        // for example, a null timeout puts "60" into the message.
        alertDialog.setMessage(getString(R.string.booking_intermediate_lockable_state_with_timeout_message,
                Integer.toString(mBooking.deviceData != null && mBooking.deviceData.lockableTimeout != null ?
                        mBooking.deviceData.lockableTimeout : 60)));
        alertDialog.setPositiveButton(R.string.common_ok, null);

        alertDialog.show();
        // Restores the lock button after its progress state.
        handleProgressOnAction(true,false);
    }

    /**
     * onProgressCompleted is where the overlay ends: success or failure both hide it, and only
     * success leads to the dialog.
     */
    private ConnectionProgressFragment.ConnectionProgressListener getConnectionProgressListener() {
        return new ConnectionProgressFragment.ConnectionProgressListener() {
            @Override
            public void onViewReady() {
            }

            @Override
            public void onUsageInstructionsClicked() {
                if (mBooking == null || mBooking.car == null || mBooking.car.vehicleUsageInstructionsUrl == null)
                    return;

                WebRoutesHelper.openUrlInChromeTab(
                        IntermediateActionActivity.this, mBooking.car.vehicleUsageInstructionsUrl, false, false);
            }

            @Override
            public void onDoneButtonClicked() {
            }

            @Override
            public void onProgressCompleted() {
                if (mIsActionSucceeded) {
                    setConnectionLogSuccessState();
                } else {
                    setConnectionLogFailedState();
                }
            }
        };
    }

    private void logConnectionChange(String text, Drawable icon) {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment.logConnectionChange(text, icon);
        }
    }

    private void logConnectionProgress(int to, double duration) {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment.logConnectionProgress(to, duration);
        }
    }

    private void hideConnectionLogOverlayVisibility() {
        changeConnectionLogOverlayVisibility(false, null);
    }

    /**
     * Showing resets the log start state and fades in only when the overlay is not visible yet.
     * Hiding fades out, sets GONE and shows the success dialog if the action succeeded. If the
     * overlay is already gone, the dialog is shown directly. shouldLock is null only when hiding.
     */
    private void changeConnectionLogOverlayVisibility(boolean show, Boolean shouldLock) {
        if (mConnectionProgressFrame != null) {
            if (show) {
                if (mConnectionProgressFrame.getVisibility() != View.VISIBLE) {
                    setConnectionLogStartState(shouldLock);
                    ViewAnimator.animate(mConnectionProgressFrame).fadeIn()
                            .duration(300)
                            .onStart(() -> mConnectionProgressFrame.setVisibility(View.VISIBLE))
                            .start();
                }
            } else if (mConnectionProgressFrame.getVisibility() != View.GONE) {
                ViewAnimator.animate(mConnectionProgressFrame).fadeOut()
                        .duration(300)
                        .onStop(() -> {
                            mConnectionProgressFrame.setVisibility(View.GONE);
                            if (mIsActionSucceeded) {
                                showSuccessDialog();
                            }
                        })
                        .start();
            } else if (mIsActionSucceeded) {
                showSuccessDialog();
            }
        }
    }

    private void setConnectionLogStartState(Boolean shouldLock) {
        if (mConnectionProgressFragment == null) return;
        // The log is reset only when the overlay is hidden or no action is pending, so a retry
        // after connecting continues the existing log.
        if (mConnectionProgressFrame.getVisibility() != View.VISIBLE ||
                !(mShouldUnlockOnConnect || mShouldLockOnConnect || mShouldEnableLockableOnConnect)) {
            mConnectionProgressFragment.setConnectionLogStartState(shouldLock);
        }
    }

    private void setConnectionLogFailedState() {
        hideConnectionLogOverlayVisibility();
        // The buttons are reset only when no watchdog is running and no server request is pending,
        // so a Bluetooth failure with a fallback still ahead keeps the progress shown.
        if ((mWatchDog == null || !mWatchDog.isRunning()) &&
                (!mRemoteIntermediateLockIsRunning) &&
                (!mRemoteIntermediateUnlockIsRunning)) {
            handleProgressOnAction(mIsLockIntended, false);
        }
    }

    private void setConnectionLogSuccessState() {
        hideConnectionLogOverlayVisibility();
    }

    private void requestCurrentLocation(boolean shouldSendReplayState) {
        log("Trying to read user's location...");
        // requestSingleUpdate's return value is converted and stored right away when non-null. The
        // callback can overwrite it later, and a null delivery stores null.
        Location lastLocation = LocationManagerHelper.getSdkLocationFromAndroidLocation(
                LocationManagerHelper.requestSingleUpdate(this,
                        new LocationManagerHelper.LocationCallback() {
                            @Override
                            public void onNewLocationAvailable(Location location) {
                                log("Reading user's location ->" + (location == null ? "null" : "success"));
                                mDeviceLocation = location;
                                if (shouldSendReplayState) {
                                    sendReplayState();
                                }
                            }

                            @Override
                            public void onReadLocationTimeout() {
                            }

                            @Override
                            public void onReadLocationFailed() {
                                log("Reading user's location -> failure");
                            }
                        })
        );

        if (lastLocation != null) {
            mDeviceLocation = lastLocation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsRunning = true;
        mVehicleConnectionHelper.register(this, this, false, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsRunning = false;
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "intermediate_action");
    }

    @Override
    public void onStop() {
        super.onStop();
        mVehicleConnectionHelper.unregister(this, this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress overlay is on screen.
        if (isBackAllowed()) {
            super.onBackPressed();
        }
    }

    private void finishActivity() {
        finish();
        overridePendingTransitionExit();
    }

    private boolean isBackAllowed() {
        return mConnectionProgressFrame == null || mConnectionProgressFrame.getVisibility() == View.GONE;
    }

    private void log(String message) {
        // Tags each entry with the class name and this instance's hash code so entries from
        // separate instances can be told apart.
        RemoteLogHelper.log(Log.DEBUG, message, getClass().getSimpleName(), hashCode());
    }
}
