package de.torralix.fleetbutler.activities

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.ncorti.slidetoact.SlideToActView
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.WatchDog
import de.torralix.fleetbutler.damage.DamageHandlerHelper
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBinding
import de.torralix.fleetbutler.fragments.ConnectionProgressFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AppBarStateChangeListener
import de.torralix.fleetbutler.helper.AppLinksHelper
import de.torralix.fleetbutler.helper.BookingActionHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.DownloadHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.viewmodels.BookingViewModel
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Location
import java.util.Calendar
import javax.inject.Inject

@AndroidEntryPoint
class BookingDetailsActivity : BaseActivity(), BaseActivity.ConfirmationErrorListener,
    VehicleConnectionHelper.VehicleConnectionListener {
    private lateinit var binding: ActivityBookingDetailsBinding
    val viewModel: BookingViewModel by viewModels()

    var successMaterialDialog: MaterialDialog? = null
    private var googleMap: GoogleMap? = null
    private var parkingAreaPolygon: Polygon? = null
    private var vehicleMarker: Marker? = null
    private var parkingAreaCircle: Circle? = null
    private var appBarState = AppBarStateChangeListener.State.EXPANDED

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    @Inject
    lateinit var damageHandlerHelper: DamageHandlerHelper

    private var mIsRemoteOpenRunning = false
    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null
    private var mShouldOpenOnConnect = false
    private var mListenForOpenEvent = false
    private var isBookingInteractionsLocked = false

    // We want to listen for the Close command
    private var mListenForCloseEvent = false
    private var mStarted = false
    private var mEnteredCurrentMileageForNoHardwareBooking: Float? = null
    private var mInvalidTokenDialog: AlertDialog? = null
    private var mWatchDog: WatchDog? = null
    private var mConnectionProgressFragment: ConnectionProgressFragment? = null

    // Keep track of request
    private var mNumberOfRetries = 0

    private var mActivityIsRunning = false
    private var mDeviceLocation: Location? = null
    private var mCalendarEventFileName: String = ""
    private var calculatedMarginTop: Int? = null

    /**
     * -1 means no calendar download has been enqueued yet.
     */
    private var mDownloadReference: Long = -1

    /**
     * Launchers are registered as property initializers because registerForActivityResult must be
     * called before the activity reaches STARTED. Registering later in the lifecycle throws.
     */
    private val chooseTimeRangeModalActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Missing extras cast to null, so updateBookingTime can receive null for either
                // end of the range.
                result.data?.let {
                    viewModel.updateBookingTime(
                        it.getSerializableExtra("ARGUMENT_SELECTED_FROM") as Calendar?,
                        it.getSerializableExtra("ARGUMENT_SELECTED_UNTIL") as Calendar?
                    )
                }
            }
        }

    private val imageCaptureActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only scanned codes that parse to a QR_CODE app link are acted on. Anything else
                // is silently ignored.
                result.data?.getStringExtra("ARGUMENT_SCANNED_QR_CODE")?.let {
                    val deeplinkUri = Uri.parse(it)
                    deeplinkUri?.let { uri ->
                        if (AppLinksHelper.getAppLinksType(deeplinkUri) == AppLinksHelper.EnumAppLinksType.QR_CODE) {
                            BookingActionHelper.handleQrCodeActions(
                                this,
                                uri,
                                bookingActionListener
                            )
                        }
                    }
                }
            }
        }
    private val confirmPurchaseActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    if (it.hasExtra("RESULT_CONFIRMED_BOOKING")) {
                        val currentBookingId = viewModel.bookingData.value?.data?.id
                        // This runs whenever the extra key is present, even if the parcel then
                        // reads as null. In that case the finishing state is set but no booking is
                        // applied.
                        BookingHelper.setIsFinishingBookingState(
                            this,
                            currentBookingId
                        )
                        // get result intent
                        val confirmedBooking: Booking? =
                            it.getParcelableExtra(
                                "RESULT_CONFIRMED_BOOKING"
                            )

                        // update the new local and remote data
                        confirmedBooking?.let {
                            viewModel.initIntentData(confirmedBooking, false)
                            BookingHelper.updateOfflineBooking(this, confirmedBooking)

                            // show information to notify user of successful upgrade
                            val msg = getString(R.string.booking_switch_mode_success_message)
                            AcknowledgementHelper.showAcknowledgement(
                                this,
                                msg,
                                3000,
                                AcknowledgementHelper.EnumAlertContext.SUCCESS
                            )
                        }
                    }
                }
            }
        }

    private val driversLogsActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The booking is reloaded for every result, including cancel.
            viewModel.getBooking(true)
        }

    private val bookingStartedStepsActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // watch for the result here if needed
        }

    private val endBookingActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            when (result.resultCode) {
                // Result codes 11, 22 and 33 must match what the end-booking screen sets. Any
                // other code, RESULT_CANCELED included, leaves this screen unchanged.
                11 -> overridePendingTransitionAndFinish()

                // Finished Booking Case
                22 -> {
                    result.data?.let {
                        // ARGUMENT_BOOKING is also the result key here, so the end-booking screen
                        // must return the booking under the same name used to open this one.
                        val booking =
                            it.getParcelableExtra<Booking>(
                                ARGUMENT_BOOKING
                            )
                        booking?.let { localBooking ->
                            onBookingFinished(localBooking)
                        }
                    }
                }

                // wait for the close event
                33 -> {
                    // This only sets a flag. The screen reacts once the close event itself
                    // arrives.
                    mListenForCloseEvent = true
                }
            }
        }

    private val startBookingActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The hasExtra check keeps "no mileage entered" as null. Without it, getFloatExtra
                // would return the 0.0f default and a missing value would look like a reading of
                // 0.
                val mileage =
                    if (result.data?.hasExtra("ARGUMENT_MILEAGE") == true) {
                        result.data?.getFloatExtra(
                            "ARGUMENT_MILEAGE",
                            0.0f
                        )
                    } else {
                        null
                    }
                // This is overwritten on every OK result, so a result without mileage clears any
                // earlier value to null.
                mEnteredCurrentMileageForNoHardwareBooking = mileage
                setStartBookingStartState()
                startBooking()
            }
        }

    private val createBookingActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    val newBooking =
                        it.getParcelableExtra<Booking>(
                            "RESULT_BOOKING"
                        )
                    newBooking?.let { localBooking ->
                        // update intent data
                        viewModel.initIntentData(localBooking, false)
                    }
                }
            }
        }

    private val userPinActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == 1) {
                unlockSliderWithAnimation()
            }
        }

    private val startBookingStateActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    val newBooking =
                        it.getParcelableExtra<Booking>("RESULT_BOOKING")

                    // we got booking from activity return values
                    newBooking?.let { localBooking ->
                        mStarted = true
                        // we now can show the booking as started in the ui
                        setStartBookingSuccessState()
                        viewModel.lockRemoteUpdates()
                        viewModel.initIntentData(localBooking, false)
                        // Returning skips the fallback below. A non-OK result, missing data or a
                        // missing booking extra all fall through to the failed state, so the UI
                        // never stays in the starting state.
                        return@registerForActivityResult
                    }
                }
            }
            // make sure ui reflects 'not-booked-state', if anything is missing from activity return values
            setStartBookingFailedState()
        }

    private val onSlideToStartBookingListener:
            SlideToActView.OnSlideToActAnimationEventListener =
        object : SlideToActView.OnSlideToActAnimationEventListener {
            override fun onSlideCompleteAnimationStarted(view: SlideToActView, threshold: Float) {
                // Interactions are locked as soon as the completion animation begins, before the
                // booking is started in onSlideCompleteAnimationEnded.
                isBookingInteractionsLocked = true
            }

            override fun onSlideCompleteAnimationEnded(view: SlideToActView) {
                log("☝️ [User-Interaction] completed_sliding")
                // after successful slide animation -> start the booking
                setStartBookingStartState()
                // The progress indicator appears only after a completed slide. It is hidden again
                // in onSlideResetAnimationStarted.
                binding.startBookingProgress.visibility = View.VISIBLE
                startBooking()
            }

            override fun onSlideResetAnimationStarted(view: SlideToActView) {
                val mainHandler = Handler(Looper.getMainLooper())
                // The progress indicator stays visible and interactions stay locked for 500 ms
                // after the reset animation starts.
                mainHandler.postDelayed({
                    binding.startBookingProgress.visibility = View.GONE
                    isBookingInteractionsLocked = false
                }, 500)
                // If a PIN is still required, the slider is locked again after each reset. It is
                // unlocked only through the user-PIN result with code 1.
                if (UserPinHelper.isPinEntryNeeded(this@BookingDetailsActivity)) {
                    lockSliderWithAnimation()
                }
            }

            override fun onSlideResetAnimationEnded(view: SlideToActView) {
                // A missing connection helper counts as not connected.
                val isCurrentlyConnectedToVehicle = mVehicleConnectionHelper?.isConnected ?: false

                // already connected to the vehicle -> nothing to do
                if (isCurrentlyConnectedToVehicle) {
                    return
                }

                // e.g. if we are waiting to open right after successfully connecting
                if (mShouldOpenOnConnect) {
                    // Re-registering here would interfere with a connection that is already
                    // pending an open.
                    return
                }

                // Default Action -> re-register the vehicle connection helper to help the connection be established
                reRegisterVehicleConnectionHelper()
            }
        }

    private val mCalendarEventDownloadReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // -1 is the default when the extra is absent. mDownloadReference also starts at
                // -1, so this check stops an id-less broadcast from matching before any download
                // is enqueued.
                if (id != -1L) {
                    // Broadcasts for other downloads are ignored. Only the calendar event download
                    // started by this screen is exported.
                    if (id == mDownloadReference) {
                        // If the downloaded file cannot be found, nothing is exported.
                        DownloadHelper.getDownloadedFile(
                            this@BookingDetailsActivity,
                            mCalendarEventFileName
                        )?.let { calendarEvent ->
                            CalendarHelper.exportToSystemCalendar(this@BookingDetailsActivity, calendarEvent)
                        }
                    }
                }
            }
        }

    /**
     * ARGUMENT_BOOKING must be filled with a booking when this activity is started.
     */
    companion object {
        // ARGUMENT used for the intent when start activity this activity -> needs be filled with a booking
        @JvmField
        val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        @JvmField
        val ARGUMENT_ALLOW_BOOKING_AGAIN = "ARGUMENT_ALLOW_BOOKING_AGAIN"

        // Slider tutorial showcase keys
        private const val SHOWCASE_SLIDER_TUTORIAL = "SHOWCASE_SLIDER_TUTORIAL"
        private const val SHOWCASE_LOCKED_SLIDER_TUTORIAL = "SHOWCASE_LOCKED_SLIDER_TUTORIAL"
    }
}
