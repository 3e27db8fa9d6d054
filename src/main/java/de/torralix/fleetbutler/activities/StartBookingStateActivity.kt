/*
 * Validates the booking in onCreate, then startOpening arms a watchdog and either opens the car at
 * once or waits for the connection callback. An unlock reported by the car-state or bike-lock
 * callback leads to onOpened, which either confirms a scheduled client replay or starts the
 * booking through the view model. The view model's startedBookingData then finishes the screen
 * with the booking or shows a failure with a retry button. Three flags shared by these callbacks
 * decide which events still act: waiting for a connection, waiting for the unlock, and already
 * opened.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.WatchDog
import de.torralix.fleetbutler.damage.DamageHandlerHelper
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.LanderelConnectionHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState
import de.torralix.fleetbutler_sdk.models.Location
import javax.inject.Inject

/**
 * Starts a booking whose vehicle can only be reached over Bluetooth: connects, unlocks and then
 * brings the backend in line. The screen shows how far it got. On success it returns RESULT_OK
 * with the started booking as RESULT_BOOKING; closing it returns RESULT_CANCELED.
 */
@AndroidEntryPoint
class StartBookingStateActivity : Hilt_StartBookingStateActivity() {

    @Inject
    lateinit var damageHandlerHelper: DamageHandlerHelper

    /**
     * Created lazily on first access, which is the observe call in onCreate.
     */
    private val viewModel: StartBookingStateViewModel by viewModels()

    /**
     * Set only after validation; onOpened reads it for the replay and the start request.
     */
    private var mBooking: Booking? = null
    /**
     * May stay null when no position is known, and is then passed on as null.
     */
    private var mDeviceLocation: Location? = null
    /**
     * Only one watchdog is kept; startOpening cancels the old one before arming a new one.
     */
    private var mWatchDog: WatchDog? = null
    /**
     * Set while a connection is awaited; openVehicle and setFailedState clear it, so a late
     * CONNECTED event cannot send a second open.
     */
    private var mShouldOpenOnConnect = false
    /**
     * Unlock events count only after openCar was sent, so an already unlocked state reported
     * earlier does not start the booking.
     */
    private var mListenForOpenEvent = false
    /**
     * Guards onOpened against repeated unlock reports from either callback; each attempt resets
     * it.
     */
    private var mIsOpened = false

    private lateinit var mStateText: TextView
    private lateinit var mStateProgress: ProgressBar
    private lateinit var mRetryButton: Button

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "start_booking_state")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_booking_state)

        // The safe cast turns a Parcelable of another type into null, which closes the screen.
        val booking = intent.getParcelableExtra<Parcelable>(ARGUMENT_BOOKING) as? Booking
        // mVehicleConnectionHelper comes from the base class; without it nothing could be opened,
        // so the screen closes with RESULT_CANCELED.
        if (booking?.id == null || booking.car == null || mVehicleConnectionHelper == null) {
            closeActivity()
            return
        }
        mBooking = booking

        mStateText = findViewById(R.id.state_text)
        mStateProgress = findViewById(R.id.state_progress)
        mRetryButton = findViewById(R.id.retry_button)
        findViewById<ImageView>(R.id.vehicle_image).setImageResource(CustomGraphicsProvider.vehicleSoloImage(booking.car?.vehicleType))
        findViewById<View>(R.id.close).setOnClickListener { closeActivity() }
        mRetryButton.setOnClickListener { startOpening() }

        // Success without data is ignored, Failure shows the retry state, and any other state
        // shows the confirming text with progress.
        viewModel.startedBookingData.observe(this) { resource ->
            when (resource) {
                is RemoteResource.Success -> resource.data?.let { onBookingStarted(it) }
                is RemoteResource.Failure -> onStartFailed(resource)
                else -> setState(getString(R.string.start_booking_state_confirming_text), true)
            }
        }

        // Requested before opening, so a position may be there by the time onOpened sends it.
        requestCurrentLocation()
        startOpening()
    }

    override fun onDestroy() {
        // Cancelled so the watchdog cannot update the views of a destroyed activity.
        mWatchDog?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is the same as the close button, so the caller always gets a result.
        closeActivity()
    }

    private fun startOpening() {
        val helper = mVehicleConnectionHelper ?: return
        mIsOpened = false
        mRetryButton.visibility = View.GONE
        setState(getString(R.string.start_booking_state_connecting_text), true)
        mWatchDog?.cancel()
        // CLIENT_ONLY_TIMEOUT is 30 * 1000 = 30000. If neither onOpened nor a failure cancels the
        // watchdog in time, its onReset shows the failed state.
        mWatchDog = object : WatchDog(CLIENT_ONLY_TIMEOUT) {
            override fun onReset() {
                log("\uD83D\uDC36 Watchdog fired")
                setFailedState(getString(R.string.start_booking_state_failed_text))
            }
        }
        mWatchDog?.start()

        // A connected helper opens at once. A disconnected one is unregistered and registered
        // again to start connecting. In any other status, only the flag is set and the CONNECTED
        // callback does the opening.
        if (helper.isConnected()) {
            openVehicle()
        } else {
            mShouldOpenOnConnect = true
            if (helper.isDisconnected()) {
                helper.unregister(this, this)
                helper.register(this, this, false, false)
            }
        }
    }

    private fun openVehicle() {
        mShouldOpenOnConnect = false
        mListenForOpenEvent = true
        setState(getString(R.string.start_booking_state_unlocking_text), true)
        mVehicleConnectionHelper?.openCar(this)
    }

    private fun onOpened() {
        if (mIsOpened) {
            return
        }
        mIsOpened = true
        mListenForOpenEvent = false
        mWatchDog?.cancel()
        val booking = mBooking ?: return
        val car = booking.car ?: return
        setState(getString(R.string.start_booking_state_confirming_text), true)
        log("🔁 Trying to schedule client start booking replay state...")
        // The comparison with true treats a missing helper as not scheduled.
        val isReplayScheduled = mVehicleConnectionHelper?.clientStartReplayState(
            booking.id, car, booking.deviceData?.replaySecret, mDeviceLocation
        ) == true
        // With a scheduled replay, the view model only confirms the client start; otherwise it
        // starts the booking, reporting the vehicle as connected.
        if (isReplayScheduled) {
            viewModel.confirmClientStart(booking)
        } else {
            viewModel.startBooking(booking, mDeviceLocation, EnumNearVehicleState.CONNECTED)
        }
    }

    private fun onBookingStarted(booking: Booking) {
        BookingHelper.updateOfflineBooking(this, booking)
        log("🎉 Booking started.")
        val resultIntent = Intent()
        // The cast selects the Parcelable overload of putExtra.
        resultIntent.putExtra(RESULT_BOOKING, booking as Parcelable)
        setResult(RESULT_OK, resultIntent)
        finish()
        overridePendingTransitionExit()
    }

    private fun onStartFailed(resource: RemoteResource<Booking?>) {
        setFailedState(getString(R.string.start_booking_state_failed_text))
        // A failure without a remote error or error body only shows the failed state. A proximity
        // error is handled by its own handler, and the general API error handling is then skipped.
        val remoteError = resource.remoteError ?: return
        val error = remoteError.error ?: return
        if (ErrorHelper.handleProximityError(this, error, remoteError.json)) {
            return
        }
        ErrorHelper.onApiError(this, error, remoteError.json)
    }

    private fun setState(text: String, isInProgress: Boolean) {
        mStateText.text = text
        mStateProgress.visibility = if (isInProgress) View.VISIBLE else View.GONE
    }

    /**
     * Clearing both flags stops late connection or unlock events from continuing the flow until
     * Retry runs startOpening again.
     */
    private fun setFailedState(text: String) {
        mWatchDog?.cancel()
        mShouldOpenOnConnect = false
        mListenForOpenEvent = false
        setState(text, false)
        mRetryButton.visibility = View.VISIBLE
    }

    private fun requestCurrentLocation() {
        // The last known position is taken at once; a fresh one replaces it when it arrives.
        val lastLocation = LocationManagerHelper.getSdkLocationFromAndroidLocation(
            LocationManagerHelper.requestSingleUpdate(this, object : LocationManagerHelper.LocationCallback {
                // A null location keeps whatever position is already stored.
                override fun onNewLocationAvailable(location: Location?) {
                    if (location != null) {
                        mDeviceLocation = location
                    }
                }

                // A timeout keeps the last known position.
                override fun onReadLocationTimeout() {
                }

                override fun onReadLocationFailed() {
                    log("Reading user's location -> failure")
                }
            })
        )
        if (lastLocation != null) {
            mDeviceLocation = lastLocation
        }
    }

    private fun closeActivity() {
        setResult(RESULT_CANCELED)
        finish()
        overridePendingTransitionExit()
    }

    //<editor-fold desc="VehicleCallbacks">
    override fun onCarConnectionChanged(connectionStatus: VehicleConnectionHelper.ConnectionStatus) {
        // Other statuses are ignored here; a connection lost during opening ends only by the
        // watchdog or an error callback.
        if (connectionStatus == VehicleConnectionHelper.ConnectionStatus.CONNECTED && mShouldOpenOnConnect) {
            openVehicle()
        }
    }

    override fun onUpdateCarState(carState: CarState, lastCarState: CarState) {
        // The check reads the second argument: central lock UNLOCKED with immobilizer UNLOCKED
        // counts as opened, while central lock UNLOCKED with immobilizer LOCKED keeps waiting.
        if (mListenForOpenEvent && lastCarState.centralLock == EnumLockState.UNLOCKED && lastCarState.immobilizer != EnumLockState.LOCKED) {
            onOpened()
        }
    }

    override fun onUpdateBikeLockState(bikeLockState: VehicleConnectionHelper.BikeLockState) {
        if (mListenForOpenEvent && bikeLockState == VehicleConnectionHelper.BikeLockState.UNLOCKED) {
            onOpened()
        }
        // A blocked bolt fails the attempt even when no unlock is awaited.
        if (bikeLockState == VehicleConnectionHelper.BikeLockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT) {
            setFailedState(getString(R.string.movelo_communicator_open_blocked_bolt_error_message))
        }
    }

    override fun onClientAuthenticationError() {
        setFailedState(getString(R.string.renew_token_dialog_message))
    }

    override fun onBleActionError(error: VehicleConnectionHelper.EnumBleActionError) {
        setFailedState(LanderelConnectionHelper.getErrorTextFromBleActionError(this, error, mBooking))
    }
    //</editor-fold>

    private fun log(message: String) {
        // The instance hash code tells the log lines of separate screens apart.
        RemoteLogHelper.log(Log.DEBUG, message, javaClass.simpleName, hashCode())
    }

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val RESULT_BOOKING = "RESULT_BOOKING"
        private const val CLIENT_ONLY_TIMEOUT = 30 * 1000
    }
}
