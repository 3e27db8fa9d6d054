package de.torralix.fleetbutler.activities

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.WatchDog
import de.torralix.fleetbutler.damage.DamageHandlerHelper
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBinding
import de.torralix.fleetbutler.extensions.adjustToolbarMarginForNotch
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler.helper.DeviceDataHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState
import de.torralix.fleetbutler_sdk.models.Location
import javax.inject.Inject

@AndroidEntryPoint
class BookingDetailsActivity : Hilt_BookingDetailsActivity(),
    BaseActivity.ConfirmationErrorListener,
    VehicleConnectionHelper.VehicleConnectionListener {

    private lateinit var binding: ActivityBookingDetailsBinding
    private var calculatedMarginTop: Int? = null

    @Inject
    lateinit var damageHandlerHelper: DamageHandlerHelper
    private var isBookingInteractionsLocked: Boolean = false
    private var mActivityIsRunning: Boolean = false
    private var mDeviceLocation: Location? = null
    private var mEnteredCurrentMileageForNoHardwareBooking: Float? = null
    private var mIsRemoteOpenRunning: Boolean = false
    private var mListenForOpenEvent: Boolean = false
    private var mNumberOfRetries: Int = 0
    private var mShouldOpenOnConnect: Boolean = false
    private var mStarted: Boolean = false
    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null
    private var mWatchDog: WatchDog? = null
    private lateinit var bookingStartedStepsActivityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var startBookingStateActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Launching the next screen is skipped while the connection overlay is showing or the activity
     * is not resumed. The slider and progress then stay as they are.
     */
    private fun setStartBookingSuccessState() {
        if (binding.connectionOverlayFrame.visibility == View.VISIBLE || !mActivityIsRunning) {
            return
        }

        val bookingStartedStepsIntent =
            Intent(this, BookingStartedStepsActivity::class.java).apply {
                putExtra(
                    "ARGUMENT_BOOKING",
                    viewModel.bookingData.value?.data
                )
                if (damageHandlerHelper.isHavingDamageProtocolHandler(
                        this@BookingDetailsActivity,
                        viewModel.bookingData.value?.data
                    )
                ) {
                    // The offline damage protocol is attached only when a damage protocol handler
                    // applies to this booking. It is looked up by car id, which may be null.
                    putExtra(
                        "ARGUMENT_DAMAGE_PROTOCOL",
                        DamageHelper.getOfflineRemoteDamageProtocol(
                            this@BookingDetailsActivity,
                            viewModel.bookingData.value?.data?.car?.id
                        )
                    )
                }
            }
        bookingStartedStepsActivityResultLauncher.launch(bookingStartedStepsIntent)
        overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold)

        ViewAnimator.animate(binding.startBookingSlider)
            .fadeOut()
            .duration(300)
            .onStop {
                binding.startBookingSlider.setIsAnimating(false)
                binding.startBookingProgress.visibility = View.GONE
                isBookingInteractionsLocked = false
            }
            .start()
    }

    private fun setStartBookingFailedState() {
        mShouldOpenOnConnect = false

        // Connecting only counts as failed if both ways failed.
        // The WatchDog or remote request are still in process and will trigger failure if they failed.
        setStartBookingFailedUIState()
    }

    /**
     * Both the BLE watchdog and the remote request can fail independently. The slider and progress
     * reset only when neither is still running, so the path that fails last does the reset.
     */
    private fun setStartBookingFailedUIState() {
        setConnectionLogFailedState()

        val watchdogStillRunning = mWatchDog?.isRunning == true
        val remoteStillRunning = mIsRemoteOpenRunning
        if (watchdogStillRunning || remoteStillRunning) {
            return
        }
        binding.startBookingSlider.resetSlider()
        binding.startBookingProgress.visibility = View.GONE
    }

    private fun startBooking() {
        val booking = viewModel.bookingData.value?.data ?: return

        // These permission and service checks run only when the helper can connect at all. Each
        // check that fails ends the attempt before any connection work starts.
        if (mVehicleConnectionHelper?.isAbleToConnect(this) == true) {
            if (mVehicleConnectionHelper?.isLocationPermissionNeeded(this, true) == true) {
                setStartBookingFailedState()
                return
            }
            if (mVehicleConnectionHelper?.isLocationServicesNeeded(this, true) == true) {
                setStartBookingFailedState()
                return
            }
            if (mVehicleConnectionHelper?.isBluetoothPermissionsNeeded(this, true) == true) {
                setStartBookingFailedState()
                return
            }
            if (mVehicleConnectionHelper?.isBluetoothActivationNeeded(this, true) == true) {
                setStartBookingFailedState()
                return
            }
        }

        if (mVehicleConnectionHelper?.isAccessTokenExpired() == true) {
            setStartBookingFailedState()
            requestToRenewAccessToken(true)
            return
        }

        if (UserPinHelper.isPinEntryNeeded(this)) {
            setStartBookingFailedState()
            return
        }

        // Client-only bookings are handed to a separate screen, and neither the watchdog nor the
        // remote request is started here.
        if (DeviceDataHelper.isClientOnlyCommunications(booking.deviceData)) {
            val startBookingStateIntent =
                Intent(this, StartBookingStateActivity::class.java).apply {
                    putExtra(
                        "ARGUMENT_BOOKING",
                        booking
                    )
                }
            startBookingStateActivityResultLauncher.launch(startBookingStateIntent)
            overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold)
            return
        }

        logConnectionChange(
            getString(R.string.booking_connection_log_overlay_via_bluetooth_title),
            ContextCompat.getDrawable(this, R.drawable.ic_bluetooth_searching)
        )
        // This resets the one-shot guard in onBookingStarted for the new attempt. The previous
        // watchdog is cancelled before a new one may replace it.
        mStarted = false
        binding.startBookingProgress.visibility = View.VISIBLE
        mShouldOpenOnConnect = true
        mWatchDog?.cancel()
        logConnectionProgress(20, 3000.0)

        // With client unlock supported, a watchdog drives the attempt, and it is the
        // remote-supporting variant when remote unlock is also supported. With remote unlock only,
        // the remote request starts at once.
        if (BookingHelper.supportsClientUnlock(booking)) {
            mWatchDog =
                if (BookingHelper.supportsRemoteUnlock(booking)) getRemoteSupportingWatchDog() else getClientOnlyWatchDog()
            mWatchDog?.start()
        } else if (BookingHelper.supportsRemoteUnlock(booking)) {
            startBookingRemote()
        } else {
            ErrorHelper.onApiError(
                this,
                getString(R.string.common_error_no_connection_to_car_possible_info),
                true
            )
            setStartBookingFailedState()
        }

        // If already connected, the car is opened now. Otherwise mShouldOpenOnConnect defers
        // opening to the connect callback, and a disconnected helper is registered again so it can
        // connect.
        if (mVehicleConnectionHelper?.isConnected() == true) {
            readLocation()
            mListenForOpenEvent = true
            mVehicleConnectionHelper?.openCar(this)
            return
        }
        if (mVehicleConnectionHelper?.isDisconnected() == true) {
            reRegisterVehicleConnectionHelper()
        }
    }

    fun startBookingRemote() {
        logConnectionChange(
            getString(R.string.booking_connection_log_overlay_via_cellular_title),
            ContextCompat.getDrawable(this, R.drawable.ic_wifi_bars_24dp)
        )
        // When proximity is required and BLE is connected, the last known device location is sent
        // with CONNECTED as the proximity proof. Otherwise a fresh location is requested.
        if (TeamHelper.featureRequiresClientProximityForRemoteUnlock()) {
            if (mVehicleConnectionHelper?.isConnected() == true) {
                remoteOpen(mDeviceLocation, EnumNearVehicleState.CONNECTED)
            } else {
                log("Trying to read user's location...")
                LocationManagerHelper.requestSingleUpdate(this,
                    object : LocationManagerHelper.LocationCallback {
                        override fun onNewLocationAvailable(location: Location?) {
                            log(
                                "Reading user's location ->" + if (location == null) "null" else "success"
                            )
                            // A null location is still sent, so the request proceeds and the
                            // server decides.
                            remoteOpen(location, null)
                        }

                        override fun onReadLocationFailed() {
                            log("Reading user's location -> failure")
                            log("Trying last known location...")
                            // When the fresh read fails, the last stored device location is used
                            // instead, which may also be null.
                            remoteOpen(mDeviceLocation, null)
                        }

                        override fun onReadLocationTimeout() {
                        }
                    })
            }
        } else {
            remoteOpen(null, null)
        }
    }

    private fun remoteOpen(
        clientLocation: Location?,
        nearVehicleState: EnumNearVehicleState?
    ) {
        log("📡 Starting remote openCar")
        viewModel.startBooking(
            clientLocation,
            nearVehicleState,
            mEnteredCurrentMileageForNoHardwareBooking
        )
        // While this flag is set, setStartBookingFailedUIState leaves the slider and progress
        // untouched.
        mIsRemoteOpenRunning = true
    }

    private fun onRemoteOpenSuccess() {
        mIsRemoteOpenRunning = false
        onBookingStarted(false)
    }

    private fun onRemoteOpenFailed(remoteError: RemoteErrorWrapper) {
        // The flag is cleared before the failed state is applied, so the UI reset is not blocked
        // by this request.
        mIsRemoteOpenRunning = false
        setStartBookingFailedState()
        if (remoteError.error === Callback.Error.NO_CONNECTION) {
            // The counter starts at 0. The first two NO_CONNECTION failures show the error with
            // false and raise it to 1 and then 2. Every later failure shows it with true.
            if (mNumberOfRetries >= 2) {
                ErrorHelper.showNoConnectionPossibleError(this, true)
            } else {
                ErrorHelper.showNoConnectionPossibleError(this, false)
                mNumberOfRetries++
            }
            return
        }
        if (remoteError.error != null && ErrorHelper.handleProximityError(
                this,
                remoteError.error,
                remoteError.json
            )
        ) {
            return
        }
        errorsHandler.handleRemoteError(remoteError)
    }

    private fun onBookingStarted(isViaBle: Boolean) {
        val booking = viewModel.bookingData.value?.data ?: return
        // Both BLE and remote success can arrive for one attempt. The flags are cleared each time,
        // but mStarted lets only the first one apply the started state.
        mListenForOpenEvent = false
        mShouldOpenOnConnect = false
        if (mStarted) {
            return
        }
        mStarted = true
        setStartBookingSuccessState()
        logConnectionProgress(100, 500.0)
        mWatchDog?.cancel()
        val car = booking.car
        // The replay state is scheduled only for a BLE start with a connection helper and a car.
        if (isViaBle && mVehicleConnectionHelper != null && car != null) {
            val secret: String? = booking.deviceData?.replaySecret
            log("🔁 Trying to schedule start booking replay state...")
            mVehicleConnectionHelper?.startReplayState(
                booking.id, car, secret,
                mDeviceLocation
            )
        }
        // The booking is marked RUNNING locally and remote updates are locked before the local
        // booking is applied and stored offline.
        booking.state = EnumBookingState.RUNNING
        viewModel.lockRemoteUpdates()
        // The start mileage is null when there is no helper or no car state.
        booking.startMileage = mVehicleConnectionHelper
            ?.getCarState()
            ?.mileage
        viewModel.initIntentData(booking, false)
        BookingHelper.updateOfflineBooking(this, booking)

        log("🎉 Booking started.")
    }

    private fun onBookingFinished(booking: Booking) {
        viewModel.lockRemoteUpdates()
        viewModel.initIntentData(booking, false)
        BookingHelper.updateOfflineBooking(this, booking)
        BookingHelper.removeIsFinishingBookingState(this, booking.id)

    }

    private fun showDemoHelp() {
        val booking = viewModel.bookingData.value?.data ?: return

        val builder: MaterialAlertDialogBuilder =
            MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
        builder.setTitle(R.string.booking_demo_booking_title)
        builder.setMessage(
            getString(
                R.string.booking_demo_booking_info_text,
                booking.deviceData?.demo?.demoUrl,
                booking.deviceData?.demo?.pin
            )
        )
        builder.setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        builder.show()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        calculatedMarginTop = adjustToolbarMarginForNotch(window, binding.toolbar)
        val layoutParams = binding.statusBarOverlay.layoutParams
        // The overlay height follows the notch margin and is left unchanged when no margin was
        // calculated.
        calculatedMarginTop?.let {
            layoutParams.height = it
            binding.statusBarOverlay.layoutParams = layoutParams
        }
    }

    override fun onResume() {
        super.onResume()
        // This must be true for setStartBookingSuccessState to launch the next screen.
        mActivityIsRunning = true
        binding.map.onResume()
        viewModel.getBooking(false)
        initializeVehicleConnectionHelper()
    }

    override fun onPause() {
        binding.map.onPause()
        super.onPause()
    }

}
