/*
 * Shows the details screen for a single booking. It takes the booking from the launch intent or
 * the saved state, hands it to BookingViewModel, and redraws a static map and a bottom action area
 * each time the view model's booking resource succeeds. Row events from the view model open
 * follow-up screens through activity-result launchers, and their results feed new booking data
 * back through initIntentData. Starting a booking goes through startBooking, which races a
 * Bluetooth open from VehicleConnectionHelper against a WatchDog or a remote open; the first
 * confirmation reaches onBookingStarted, which mStarted lets run only once per attempt. The helper
 * is registered from onResume and unregistered in onStop, and its callbacks drive the open and
 * close listening flags.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.tutoshowcase.TutoShowcase
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ncorti.slidetoact.SlideToActView
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.WatchDog
import de.torralix.fleetbutler.damage.DamageHandlerHelper
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBinding
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.extensions.adjustToolbarMarginForNotch
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.fragments.ConnectionProgressFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.AppBarStateChangeListener
import de.torralix.fleetbutler.helper.AppLinksHelper
import de.torralix.fleetbutler.helper.BiometricHelper
import de.torralix.fleetbutler.helper.BookingActionHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler.helper.DeviceDataHelper
import de.torralix.fleetbutler.helper.DownloadHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.helper.LanderelConnectionHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.OnBoardCardsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.helper.SurveyHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler.viewmodels.BookingViewModel
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.BookingAction
import de.torralix.fleetbutler_sdk.models.BookingNotification
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.EnumLocationKind
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState
import de.torralix.fleetbutler_sdk.models.EnumVehicleType
import de.torralix.fleetbutler_sdk.models.Location
import de.torralix.fleetbutler_sdk.models.RfidSlot
import de.torralix.fleetbutler_sdk.models.ValidationError
import java.io.Serializable
import java.util.Calendar
import javax.inject.Inject
import kotlin.jvm.internal.Ref

/**
 * Registers as the confirmation-error listener, so a failed cancel with a validation error reaches
 * onConfirmationError and leads to a second dialog. It is also the vehicle connection listener:
 * registerVehicleConnectionHelper passes this activity to the helper, which then delivers car
 * state, bike lock, connection, client authentication and BLE error callbacks here.
 */
@AndroidEntryPoint
class BookingDetailsActivity : Hilt_BookingDetailsActivity(), BaseActivity.ConfirmationErrorListener,
    VehicleConnectionHelper.VehicleConnectionListener {
    /**
     * Inflated in onCreate. Every view access below depends on onCreate having run first.
     */
    private lateinit var binding: ActivityBookingDetailsBinding
    /**
     * Also handed to the data-binding layout in onCreate. Its bookingData LiveData holds the
     * booking that the start, end, map, menu and dialog code read, and those paths change the
     * booking by calling initIntentData rather than editing views directly.
     */
    val viewModel: BookingViewModel by viewModels()

    /**
     * Holds the last success dialog opened by the booking action listener. Nothing in this class
     * reads it back or dismisses it.
     */
    var successMaterialDialog: MaterialDialog? = null
    /**
     * Stays null until the getMapAsync callback in handleMapLayout has run. That null check is
     * what limits the asynchronous map request to the first successful booking load.
     */
    private var googleMap: GoogleMap? = null
    /**
     * The map overlays are swapped by the show methods. showVehicleCurrentLocation removes the
     * circle and the polygon, showParkingArea removes the marker, and showUnknownLocation removes
     * all three.
     */
    private var parkingAreaPolygon: Polygon? = null
    private var vehicleMarker: Marker? = null
    private var parkingAreaCircle: Circle? = null
    /**
     * Kept up to date by the app bar offset listener. A toolbar tap opens the external map only
     * while the bar is not fully collapsed.
     */
    private var appBarState = AppBarStateChangeListener.State.EXPANDED

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    @Inject
    lateinit var damageHandlerHelper: DamageHandlerHelper

    /**
     * Set to true by remoteOpen and back to false by the BookingStarted and BookingStartFailed
     * events. While it is true, setStartBookingFailedUIState leaves the slider as it is, because a
     * remote open could still succeed.
     */
    private var mIsRemoteOpenRunning = false
    /**
     * Obtained in initializeVehicleConnectionHelper. It remains null before the first resume, and
     * also when the booking is obsolete, so every use below is null-checked.
     */
    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null
    /**
     * Set by startBooking and cleared by setStartBookingFailedState and by onBookingStarted. While
     * it is true, a CONNECTED callback runs startBooking again, and a slider reset skips
     * re-registering the helper.
     */
    private var mShouldOpenOnConnect = false
    /**
     * Armed right before openCar is sent. While it is set, an unlocked car state or an unlocked
     * bike lock counts as a successful start.
     */
    private var mListenForOpenEvent = false
    /**
     * Set when the slide-complete animation starts. It blocks the extend and cancel handlers until
     * the reset delay, setRunningState, or the success fade-out clears it again.
     */
    private var isBookingInteractionsLocked = false

    // We want to listen for the Close command
    private var mListenForCloseEvent = false
    /**
     * Reset to false at each start attempt and set to true by onBookingStarted or by a client-only
     * start result. Besides guarding against a second start, it decides whether hiding the
     * connection overlay leads to the success screen or to the failed slider state.
     */
    private var mStarted = false
    /**
     * Holds the mileage from the no-hardware start screen. It is null when that screen returned no
     * mileage extra, and remoteOpen passes it on to viewModel.startBooking.
     */
    private var mEnteredCurrentMileageForNoHardwareBooking: Float? = null
    /**
     * Kept so that requestToRenewAccessToken can tell whether its renewal dialog is already
     * showing, and so avoid stacking a second one.
     */
    private var mInvalidTokenDialog: AlertDialog? = null
    /**
     * The running fallback timer of the current start attempt. startBooking cancels it before
     * replacing it, and onBleActionError sets it to null.
     */
    private var mWatchDog: WatchDog? = null
    /**
     * Created in onCreate only if a booking is already loaded at that point. Every connection-log
     * helper below checks it for null, so the log steps do nothing without it.
     */
    private var mConnectionProgressFragment: ConnectionProgressFragment? = null

    // Keep track of request
    private var mNumberOfRetries = 0

    /**
     * True from onCreate or onResume until onPause or onDestroy. It gates the success screen
     * launch, the helper initialization, and the handling of BLE errors.
     */
    private var mActivityIsRunning = false
    /**
     * Updated by readLocation and sendGenericReplayState. remoteOpen and the replay calls use it
     * as a fallback location when a fresh reading fails; it may still be null.
     */
    private var mDeviceLocation: Location? = null
    /**
     * File name of the latest calendar download. The download receiver uses it to find the
     * finished file.
     */
    private var mCalendarEventFileName: String = ""
    /**
     * Set in onAttachedToWindow from the notch adjustment. If the map is ready before that, the
     * map falls back to a 24 dp top padding.
     */
    private var calculatedMarginTop: Int? = null

    /**
     * Stays at -1 until a calendar download has actually started. The receiver only acts on a
     * completed download whose id matches this value.
     */
    private var mDownloadReference: Long = -1

    /**
     * On RESULT_OK, passes the selected from and until Calendars to updateBookingTime; either one
     * may be null if its extra is missing. Any other result code changes nothing.
     */
    private val chooseTimeRangeModalActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    viewModel.updateBookingTime(
                        it.getSerializableExtra("ARGUMENT_SELECTED_FROM") as Calendar?,
                        it.getSerializableExtra("ARGUMENT_SELECTED_UNTIL") as Calendar?
                    )
                }
            }
        }

    /**
     * The scanner returns the scanned text as a string. It is parsed as a Uri, and only links that
     * AppLinksHelper classifies as QR_CODE are handed to BookingActionHelper, together with the
     * listener that shows the progress and result dialogs.
     */
    private val imageCaptureActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getStringExtra("ARGUMENT_SCANNED_QR_CODE")?.let {
                    val deeplinkUri = Uri.parse(it)
                    deeplinkUri?.let { uri ->
                        if (AppLinksHelper.getAppLinksType(deeplinkUri) == AppLinksHelper.EnumAppLinksType.QR_CODE) {
                            BookingActionHelper.handleQrCodeActions(
                                this,
                                uri,
                                getBookingActionListener()
                            )
                        }
                    }
                }
            }
        }
    /**
     * Handles the switch-mode purchase. On a confirmed result, the current booking is first marked
     * as finishing. Then the returned booking replaces the view model data and the offline copy,
     * and a success note is shown for 3000 ms.
     */
    private val confirmPurchaseActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    if (it.hasExtra("RESULT_CONFIRMED_BOOKING")) {
                        // Read before initIntentData replaces the data. This way the finishing
                        // flag goes to the booking being taken over, not to the confirmed one.
                        val currentBookingId = viewModel.bookingData.value?.data?.id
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
                            // Passes false for the book-again flag, so the replaced booking never
                            // carries over the flag from the launch intent.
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

    /**
     * Reloads the booking after the drivers log screen closes, whatever its result code, because
     * that screen can change the booking.
     */
    private val driversLogsActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            viewModel.getBooking(true)
        }

    private val bookingStartedStepsActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // watch for the result here if needed
        }

    /**
     * Dispatches on the custom result codes set by EndBookingActivity. Code 11 closes this screen,
     * 22 applies the returned booking, and 33 arms close listening. Any other code, including a
     * plain back navigation, leaves the state unchanged.
     */
    private val endBookingActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            when (result.resultCode) {
                11 -> overridePendingTransitionAndFinish()

                // Finished Booking Case
                22 -> {
                    // For code 22, onBookingFinished runs only when the result carries a booking
                    // under ARGUMENT_BOOKING.
                    result.data?.let {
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
                    // onUpdateCarState and onUpdateBikeLockState clear this flag on the first
                    // locked state they see. EndBookingActivity is therefore reopened once, as
                    // closed via BLE.
                    mListenForCloseEvent = true
                }
            }
        }

    /**
     * Result of the no-hardware start screen. On RESULT_OK, it stores the entered mileage and then
     * runs the same start path as the slider: the overlay is shown first, then startBooking is
     * called.
     */
    private val startBookingActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // hasExtra is checked first so that a missing mileage stays null and does not turn
                // into the 0.0 default. For example, an extra of 1234.5 is stored as is, while a
                // result without the extra stores null.
                val mileage =
                    if (result.data?.hasExtra("ARGUMENT_MILEAGE") == true) {
                        result.data?.getFloatExtra(
                            "ARGUMENT_MILEAGE",
                            0.0f
                        )
                    } else {
                        null
                    }
                mEnteredCurrentMileageForNoHardwareBooking = mileage
                setStartBookingStartState()
                startBooking()
            }
        }

    /**
     * The create screen opened by showBookAgain returns the new booking under RESULT_BOOKING. This
     * screen then switches to showing that booking instead of the old one.
     */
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

    /**
     * Only result code 1 from the PIN screen unlocks the slider. Any other code leaves the PIN
     * button covering it.
     */
    private val userPinActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == 1) {
                unlockSliderWithAnimation()
            }
        }

    /**
     * Result of the client-only start screen. A returned booking marks the attempt as started and
     * shows the success steps. It then calls lockRemoteUpdates before initIntentData, the same
     * order used in onBookingStarted and onBookingFinished.
     */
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
                        // Returns early so that the fallback below runs only when the result is
                        // not OK or the booking extra is missing.
                        return@registerForActivityResult
                    }
                }
            }
            // make sure ui reflects 'not-booked-state', if anything is missing from activity return values
            setStartBookingFailedState()
        }

    /**
     * Drives the start slider through its four animation callbacks: completion locks the screen
     * and starts the booking, and a reset unlocks it after a delay and may re-register the vehicle
     * connection.
     */
    private val onSlideToStartBookingListener:
            SlideToActView.OnSlideToActAnimationEventListener =
        object : SlideToActView.OnSlideToActAnimationEventListener {
            override fun onSlideCompleteAnimationStarted(view: SlideToActView, threshold: Float) {
                // Locks as soon as the completion animation begins, so that extend or cancel taps
                // cannot run while the start is under way.
                isBookingInteractionsLocked = true
            }

            override fun onSlideCompleteAnimationEnded(view: SlideToActView) {
                log("☝️ [User-Interaction] completed_sliding")
                // after successful slide animation -> start the booking
                setStartBookingStartState()
                binding.startBookingProgress.visibility = View.VISIBLE
                startBooking()
            }

            override fun onSlideResetAnimationStarted(view: SlideToActView) {
                // A reset follows a failed start. Hiding the progress bar and unlocking
                // interactions are delayed by 500 ms on the main looper, so back and the row
                // actions stay blocked briefly after the slider springs back.
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.postDelayed({
                    binding.startBookingProgress.visibility = View.GONE
                    isBookingInteractionsLocked = false
                }, 500)
                // A PIN may have become necessary again since the slider was unlocked, so the PIN
                // button covers the slider again.
                if (UserPinHelper.isPinEntryNeeded(this@BookingDetailsActivity)) {
                    lockSliderWithAnimation()
                }
            }

            override fun onSlideResetAnimationEnded(view: SlideToActView) {
                // Re-registering the helper is skipped when the car is already connected, or when
                // a connect-then-open is still pending. In those cases a fresh registration would
                // only interrupt the link.
                val isCurrentlyConnectedToVehicle = mVehicleConnectionHelper?.isConnected ?: false

                // already connected to the vehicle -> nothing to do
                if (isCurrentlyConnectedToVehicle) {
                    return
                }

                // e.g. if we are waiting to open right after successfully connecting
                if (mShouldOpenOnConnect) {
                    return
                }

                // Default Action -> re-register the vehicle connection helper to help the connection be established
                reRegisterVehicleConnectionHelper()
            }
        }

    /**
     * Receives every download-complete broadcast. An id of -1 and ids from other downloads are
     * ignored. Only the download started by saveBookingInCalendar leads to the .ics file being
     * looked up by name and exported to the system calendar.
     */
    private val mCalendarEventDownloadReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (id != -1L) {
                    if (id == mDownloadReference) {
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
     * The lifecycle of MapView is forwarded by hand from onCreate, onResume, onPause, onStop,
     * onDestroy, onLowMemory and onSaveInstanceState. Any new lifecycle override has to keep these
     * calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set here as well as in onResume, so that code run during creation already counts the
        // activity as running.
        mActivityIsRunning = true

        // The observers are attached before the binding exists, which relies on LiveData
        // delivering values only once the lifecycle has started, after setContentView.
        observeViewModel()

        binding = ActivityBookingDetailsBinding.inflate(layoutInflater).apply {
            lifecycleOwner = this@BookingDetailsActivity
            viewModel = this@BookingDetailsActivity.viewModel
        }
        setContentView(binding.root)
        adjustBottomPadding(binding.bottomActionLayout, 8)

        // MapView needs its own onCreate call with the saved state before getMapAsync is used in
        // handleMapLayout.
        binding.map.onCreate(savedInstanceState)

        PrintHelper.setTransparentStatusBar(window)

        // A toolbar tap opens the vehicle location in Google Maps, but only while the app bar is
        // expanded or in between, not when it is collapsed.
        binding.toolbar.setOnClickListener {
            if (appBarState != AppBarStateChangeListener.State.COLLAPSED)
                handleShowVehicleLocationEvent()
        }

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // Only records the current app bar state for the toolbar tap handler.
        binding.appBarLayout.addOnOffsetChangedListener(object: AppBarStateChangeListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout,
                state: State
            ) {
                appBarState = state
            }
        })

        // Listens for download-manager completion broadcasts for the calendar export. The receiver
        // is unregistered in onDestroy.
        ContextCompat.registerReceiver(
            this,
            mCalendarEventDownloadReceiver,
            IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"),
            ContextCompat.RECEIVER_EXPORTED
        )

        var passedBooking: Booking? = null
        var passedAllowBookingAgain = false
        // On first launch, the booking and the book-again flag come from the intent. After
        // recreation, only the booking is restored from the saved state, so the book-again flag
        // falls back to false.
        if (savedInstanceState == null) {
            passedBooking = intent.getParcelableExtra(ARGUMENT_BOOKING)
            passedAllowBookingAgain = intent.getBooleanExtra(ARGUMENT_ALLOW_BOOKING_AGAIN, false)
        } else {
            passedBooking = savedInstanceState.getParcelable(ARGUMENT_BOOKING)
        }

        // The survey event is sent only for a booking that can be started later, not for one that
        // is startable now or already running.
        if (passedBooking != null && BookingHelper.isStartableInFuture(passedBooking)) {
            SurveyHelper.invokeEvent(this,
                SurveyHelper.EnumSurveyEvents.SHOW_SURVEY
            )
        }

        // An empty Booking is passed when none was supplied, so the view model always receives a
        // value.
        viewModel.initIntentData(passedBooking ?: Booking(), passedAllowBookingAgain)

        updateDamageHandler(passedBooking)

        // show the connection progress overlay for the booking that is already loaded
        viewModel.bookingData.value?.data?.let { booking ->
            mConnectionProgressFragment = ConnectionProgressFragment.newInstance(
                getConnectionProgressListener(),
                BookingHelper.isNoHardwareBooking(booking),
                booking.car?.vehicleUsageInstructionsUrl.isNullOrBlank().not()
            )?.also {
                // The connection progress fragment is placed into the overlay frame. That frame
                // stays hidden until changeConnectionLogOverlayVisibility fades it in.
                supportFragmentManager.beginTransaction()
                    .replace(binding.connectionOverlayFrame.id, it).commit()
            }

            // If the finishing flag was set for this booking in an earlier session, the end
            // booking screen opens right away as already closed, but not via BLE.
            if (BookingHelper.isFinishing(this, booking.id)) {
                // booking is being finished: go straight to the end booking screen
                showEndBookingActivity(
                    true, false
                )
            }
        }

        // A pull to refresh reloads the booking, and the result comes back through
        // handleGetBookingResults.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.getBooking(false)
        }
    }

    private fun observeViewModel() {
        // The errorsHandler is passed to the booking observer, so remote failures are reported
        // there; the Failure branch below only stops the spinner.
        observe(viewModel.bookingData, ::handleGetBookingResults, errorsHandler)
        observe(viewModel.events, ::handleEvents)
        observe(viewModel.generalEvents, ::handleGeneralEvents)
    }

    /**
     * Maps the booking resource to the screen. Loading shows the refresh spinner. Success redraws
     * the map and action area from the view model's derived states, reloads the connection helper
     * from the new booking, and updates the damage flag.
     */
    private fun handleGetBookingResults(remoteResource: RemoteResource<Booking>) {
        when (remoteResource) {
            is RemoteResource.Loading -> binding.refreshLayout.isRefreshing = true

            is RemoteResource.Success -> {
                binding.refreshLayout.isRefreshing = false
                // bookingLocationState and bookingActionState are computed by the view model. This
                // method only reads them together with the new data.
                handleMapLayout(remoteResource.data, viewModel.bookingLocationState)
                handleBookingActionLayout(remoteResource.data, viewModel.bookingActionState)
                // Reloading gives the helper the latest device data and token from the fetched
                // booking.
                mVehicleConnectionHelper?.reloadFromBooking(remoteResource.data)
                updateDamageHandler(remoteResource.data)
            }

            is RemoteResource.Failure -> {
                binding.refreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Dispatches the row events sent by the view model. Several branches end with "?: return" when
     * the car, card or text they need is missing, and then do nothing at all.
     */
    private fun handleEvents(event: Event<out BookingRowsEvent>) {
        when (val eventContent = event.content) {
            is BookingRowsEvent.ShowVehicleLocation -> {
                handleShowVehicleLocationEvent(eventContent.booking)
            }

            is BookingRowsEvent.ExtendBooking -> {
                handleExtendBookingEvent(
                    eventContent.booking,
                    eventContent.isUntilClicked
                )
            }

            is BookingRowsEvent.ShowAllNotifications -> {
                showAllNotifications(eventContent.booking.notifications)
            }

            is BookingRowsEvent.PerformBookingAction -> {
                // Only the first booking action's id is used; a null list or null entry ends in
                // performBookingAction doing nothing.
                performBookingAction(
                    eventContent.booking.bookingActions?.get(0)?.id
                )
            }

            is BookingRowsEvent.ShowAllBookingActions -> {
                showBookingActionsList(
                    eventContent.booking.bookingActions
                )
            }

            is BookingRowsEvent.ShowQrCodeReader -> {
                // The first booking action's name becomes the scanner's info text.
                showQrCodeReader(
                    eventContent.booking.bookingActions?.get(0)?.name
                )
            }

            is BookingRowsEvent.SwitchBookingMode -> {
                showSwitchBooking(eventContent.booking, eventContent.car)
            }

            is BookingRowsEvent.BookingUpdated -> {
                // store the updated booking offline
                BookingHelper.updateOfflineBooking(this, eventContent.booking)
                AcknowledgementHelper.showAcknowledgement(
                    this,
                    getString(R.string.booking_booking_time_adjustment_success_text),
                    3000,
                    AcknowledgementHelper.EnumAlertContext.SUCCESS
                )
            }

            is BookingRowsEvent.ShowCleanlinessReport -> {
                showCleanlinessReport(eventContent.booking)
            }

            is BookingRowsEvent.SaveBookingInCalendar -> {
                saveBookingInCalendar(eventContent.booking)
            }

            is BookingRowsEvent.ShowCardInformation -> {
                // Shows information for the first card from CarHelper.getAllCards. It returns
                // without action when the booking has no car or that first entry is null.
                val firstCard = CarHelper.getAllCards(eventContent.booking.car ?: return)[0]
                    ?: return
                showCardInformation(
                    eventContent.booking, firstCard
                )
            }

            is BookingRowsEvent.ShowNoFuelCardInformation -> {
                // With no fuel card, the card, booking id and mileage are passed as null, and the
                // connected and running flags as false.
                OnBoardCardsHelper.showCardInformation(
                    this,
                    null,
                    null,
                    eventContent.booking.car ?: return,
                    null,
                    false,
                    false
                )
            }

            is BookingRowsEvent.ShowOnboardCardsSelectionView -> {
                showOnboardCardsSelectionView(eventContent.booking)
            }

            is BookingRowsEvent.NavigateToReturnArea -> {
                navigateToReturnArea(eventContent.booking)
            }

            is BookingRowsEvent.ShowAllReturnAreas -> {
                showAllReturnAreas(eventContent.booking)
            }

            is BookingRowsEvent.ShowPickupDescription -> AcknowledgementHelper.showAlertDialog(
                this,
                getString(R.string.location_pickup_title),
                eventContent.booking.car?.location?.pickupDescription ?: return
            )

            is BookingRowsEvent.ShowReturnDescription -> AcknowledgementHelper.showAlertDialog(
                this,
                getString(R.string.location_return_title),
                eventContent.booking.car?.location?.returnDescription ?: return
            )

            is BookingRowsEvent.ShowDriversLogs -> {
                showDriversLogs(eventContent.booking)
            }

            is BookingRowsEvent.ShowCard1Information -> {
                showCardInformation(
                    eventContent.booking,
                    eventContent.booking.car?.rfidSlot1 ?: return
                )
            }

            is BookingRowsEvent.ShowCard2Information -> {
                showCardInformation(
                    eventContent.booking,
                    eventContent.booking.car?.rfidSlot2 ?: return
                )
            }

            is BookingRowsEvent.ShowAllVehicleFeatures -> {
                showAllVehicleFeatures(eventContent.booking)
            }

            is BookingRowsEvent.ShowLegaDocuments -> {
                showLegaDocuments(eventContent.booking)
            }

            is BookingRowsEvent.ShowBookingFees -> {
                showFees()
            }

            is BookingRowsEvent.ShowInsurances -> {
                showInsurances(
                    eventContent.booking,
                    eventContent.title
                )
            }

            is BookingRowsEvent.ShowProblemReport -> {
                showProblemReport(eventContent.booking)
            }

            is BookingRowsEvent.ShowFaqList -> {
                showFaqList(eventContent.booking, eventContent.filterState)
            }

            is BookingRowsEvent.ShowHelpCenter -> {
                StaticRedirectsHelper.openHelpCenter(this)
            }

            is BookingRowsEvent.ShowUsageInstructions -> {
                showUsageInstructions(eventContent.booking.car?.vehicleUsageInstructionsUrl)
            }

            is BookingRowsEvent.ShowCancelBooking -> {
                showCancelBooking()
            }

            is BookingRowsEvent.ShowReportDamage -> {
                showReportDamage(eventContent.booking)
            }

            is BookingRowsEvent.ShowMoreTextDialog -> {
                showMoreTextDialog(
                    eventContent.title,
                    eventContent.description
                )
            }

            is BookingRowsEvent.BookingStartFailed -> {
                // Remote start results arrive from the view model as events rather than callbacks.
                // These two branches clear mIsRemoteOpenRunning through onRemoteOpenFailed and
                // onRemoteOpenSuccess.
                onRemoteOpenFailed(eventContent.error)
            }

            is BookingRowsEvent.BookingStarted -> {
                onRemoteOpenSuccess()
            }
        }
    }

    // region BookingData general events
    internal fun handleGeneralEvents(event: Event<out GeneralEvent>) {
        // The general loading events only toggle the global progress overlay. A LoadingDataError
        // also forwards its wrapper to errorsHandler after hiding the overlay.
        when (val content = event.content) {
            is GeneralEvent.LoadingDataError -> {
                dismissGlobalProgress()
                errorsHandler.handleRemoteError(content.remoteErrorWrapper)
            }
            is GeneralEvent.LoadingDataFinished -> {
                dismissGlobalProgress()
            }
            is GeneralEvent.LoadingDataInProgress -> {
                showGlobalProgress()
            }
        }
    }
    // endregion
    // region BookingData Map
    private fun handleMapLayout(
        booking: Booking?,
        bookingLocationState: BookingViewModel.EnumBookingLocationState
    ) {
        // A null booking leaves the map in its current state. Otherwise the map is hidden and
        // stays hidden for NO_LOCATION, and no map instance is requested then.
        if (booking != null) {
            // The map stays hidden until updateMap decides what to show
            binding.map.visibility = View.GONE
            if (bookingLocationState != BookingViewModel.EnumBookingLocationState.NO_LOCATION) {
                // The map is requested asynchronously only once. Later loads reuse the stored
                // instance and call updateMap directly.
                if (googleMap == null) {
                    binding.map.getMapAsync { map ->
                        googleMap = map
                        // The top padding keeps map content clear of the toolbar, using the
                        // notch-adjusted margin once it is known and 24 dp before that.
                        googleMap?.setPadding(
                            0, calculatedMarginTop ?: PrintHelper.dpToPx(24), 0, 0
                        )
                        // Gestures and the map toolbar are switched off, so the map works as a
                        // static preview. A tap on it opens the external map instead.
                        googleMap?.uiSettings?.setAllGesturesEnabled(false)
                        googleMap?.uiSettings?.isMapToolbarEnabled = false
                        MapHelper.setStyleOnMap(this@BookingDetailsActivity, googleMap, R.raw.map_style_json_colored)
                        updateMap(booking, bookingLocationState)
                    }
                } else {
                    updateMap(booking, bookingLocationState)
                }
                // The click listener is set again on each update, so a tap always uses the booking
                // data current at that time.
                googleMap?.setOnMapClickListener {
                    handleShowVehicleLocationEvent()
                }
            }
        }
    }

    private fun updateMap(
        booking: Booking,
        bookingLocationState: BookingViewModel.EnumBookingLocationState
    ) {
        // Makes the map visible only through the show methods. Any other state leaves it hidden.
        when (bookingLocationState) {
            BookingViewModel.EnumBookingLocationState.CURRENT_LOCATION -> {
                showVehicleCurrentLocation(booking)
            }
            BookingViewModel.EnumBookingLocationState.PARKING_AREA -> {
                showParkingArea(booking)
            }
            BookingViewModel.EnumBookingLocationState.NOT_AVAILABLE_LOCATION -> {
                showUnknownLocation(booking)
            }
            else -> {
                binding.map.visibility = View.GONE
            }
        }
    }

    /**
     * Draws the car's own position. If lat or lng is missing, nothing changes and the map stays
     * hidden from handleMapLayout. The marker is created once, with an icon for the vehicle type
     * (defaulting to CAR), then moved on later updates, and the camera centers on it at zoom 16.
     */
    private fun showVehicleCurrentLocation(booking: Booking) {
        booking.car?.location?.lat?.toDouble()?.let { lat ->
            booking.car?.location?.lng?.toDouble()?.let { lng ->
                binding.map.visibility = View.VISIBLE
                binding.grayedOutMapOverlay.visibility = View.GONE
                parkingAreaCircle?.remove()
                parkingAreaCircle = null
                parkingAreaPolygon?.remove()
                parkingAreaPolygon = null
                val latLng = LatLng(lat, lng)
                if (vehicleMarker == null) {
                    vehicleMarker = googleMap?.addMarker(
                        MarkerOptions()
                            .position(latLng)
                    )
                    vehicleMarker?.let { marker ->
                        marker.setIcon(CustomGraphicsProvider.legacyVehicleMapMarker(this,  booking.car?.vehicleType ?: EnumVehicleType.CAR))
                    }
                } else {
                    // The position is only assigned when it changed, so repeated loads with the
                    // same coordinates do not touch the marker.
                    if (vehicleMarker?.position != latLng) {
                        vehicleMarker?.position = latLng
                    }
                }
                vehicleMarker?.position?.let { latLngPos ->
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngPos, 16f))
                }
            }
        }
    }

    /**
     * Draws the parking area around center lat and lng; without both, nothing changes. A non-empty
     * polygon list is drawn and fitted by MapHelper; otherwise a radius draws a circle. If neither
     * exists, the map is visible but empty and the camera does not move.
     */
    private fun showParkingArea(booking: Booking) {
        booking.car?.location?.centerLat?.toDouble()?.let { lat ->
            booking.car?.location?.centerLng?.toDouble()?.let { lng ->
                binding.map.visibility = View.VISIBLE
                val latLng = LatLng(lat, lng)
                val radius = booking.car?.location?.radius
                binding.grayedOutMapOverlay.visibility = View.GONE
                vehicleMarker?.remove()
                vehicleMarker = null
                val polygonPoints = booking.car?.location?.polygon
                // A polygon takes precedence; the radius circle is only the fallback
                if (!polygonPoints.isNullOrEmpty()) {
                    val pod = PolygonOptions()
                    // Points that lack lat or lng are skipped, so a list with three good points
                    // and one broken one still draws a triangle.
                    polygonPoints.forEach { point ->
                        val polygonLat = point.lat?.toDouble()
                        val polygonLng = point.lng?.toDouble()
                        if (polygonLat != null && polygonLng != null) {
                            pod.add(LatLng(polygonLat, polygonLng))
                        }
                    }
                    val polygonPod = pod
                        .strokeWidth(2f)
                        .strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                        .fillColor(
                            ContextCompat.getColor(
                                this,
                                R.color.twentyAlphaAccentColor
                            )
                        )
                    // The polygon is always removed and rebuilt, while the circle below is updated
                    // in place once it exists.
                    parkingAreaPolygon?.remove()
                    parkingAreaPolygon =
                        googleMap?.addPolygon(polygonPod)
                    // The fitting arguments come from the display width minus 32, a height of 170
                    // and a padding of 16, each passed through dpToPx, with no animation.
                    parkingAreaPolygon?.let { polygon ->
                        MapHelper.moveMapToPolygon(
                            this, polygon, googleMap, shouldAnimate = false,
                            PrintHelper.dpToPx(PrintHelper.getDisplayWidth(this, true) - 32),
                            PrintHelper.dpToPx(170), PrintHelper.dpToPx(16)
                        )
                    }
                } else if (radius != null) {
                    val circleOptions = CircleOptions()
                        .center(latLng)
                        .radius(radius.toDouble())
                        .strokeWidth(2f)
                        .strokeColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorAccent
                            )
                        )
                        .fillColor(
                            ContextCompat.getColor(
                                this,
                                R.color.twentyAlphaAccentColor
                            )
                        )
                    // The circle is added once and then moved or resized on later loads, keeping
                    // the stroke and fill from its first creation.
                    if (parkingAreaCircle == null) {
                        parkingAreaCircle = googleMap?.addCircle(circleOptions)
                    } else {
                        parkingAreaCircle?.center = latLng
                        parkingAreaCircle?.radius = radius.toDouble()
                    }
                    // The zoom is computed by MapHelper from the drawn circle, so a larger radius
                    // zooms further out.
                    googleMap?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            latLng,
                            MapHelper.getZoomLevelFromCircle(parkingAreaCircle, true)
                        )
                    )
                }
            }
        }
    }

    /**
     * Shows a grayed-out map when the car position is unknown. It clears the marker, polygon and
     * circle first, so nothing from an earlier state stays drawn.
     */
    private fun showUnknownLocation(booking: Booking) {
        binding.map.visibility = View.VISIBLE
        parkingAreaCircle?.remove()
        parkingAreaCircle = null
        parkingAreaPolygon?.remove()
        parkingAreaPolygon = null
        vehicleMarker?.remove()
        vehicleMarker = null
        // For example, an EXPECTED_PICKUP location with both coordinates centers on that point.
        // Any other kind falls back to the device's last known location, and then to the center of
        // the default map bounds.
        val expectedLat = booking.car?.location?.lat?.toDouble()
        val expectedLng = booking.car?.location?.lng?.toDouble()
        // Expected pickup point first, then the device's last known location, then the default bounds
        val latLng = if (expectedLat != null && expectedLng != null && booking.car?.location?.kind == EnumLocationKind.EXPECTED_PICKUP) {
            LatLng(expectedLat, expectedLng)
        } else {
            LocationManagerHelper.requestLastKnownLocation(this@BookingDetailsActivity)?.let {
                LatLng(it.latitude, it.longitude)
            } ?: MapHelper.getDefaultMapBound(this)?.center
        }
        // If all three sources give null, the map is shown without the gray overlay and the camera
        // stays where it was.
        latLng?.let {
            binding.grayedOutMapOverlay.visibility = View.VISIBLE
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                   it,
                    11f
                )
            )
        }
    }
    // endregion
    // region BookingData Action
    private fun handleBookingActionLayout(
        booking: Booking?,
        bookingActionState: BookingViewModel.EnumBookingActionState
    ) {
        // Every action control is hidden first and the bar is made visible. Each state then shows
        // exactly one control, and NO_ACTION hides the whole bar.
        if (booking != null) {
            binding.startBookingAction.visibility = View.GONE
            binding.bookingActionButton.visibility = View.GONE
            binding.intermediateActionsLayout.visibility = View.GONE
            binding.enterPinButton.visibility = View.GONE
            binding.bottomActionLayout.visibility = View.VISIBLE
            binding.dummyTapView.visibility = View.GONE
            when (bookingActionState) {
                BookingViewModel.EnumBookingActionState.STARTABLE -> {
                    setNormalStartableState(booking)
                    // With a PIN required, the slider is covered right away, and the PIN button
                    // opens biometric or PIN authentication.
                    if (UserPinHelper.isPinEntryNeeded(this)) {
                        lockSliderWithAnimation()
                        binding.enterPinButton.setOnClickListener {
                            showAuthentication()
                        }
                    }
                }
                BookingViewModel.EnumBookingActionState.STARTABLE_NO_HARDWARE -> {
                    setNoHardwareStartableState()
                }
                BookingViewModel.EnumBookingActionState.STARTABLE_IN_FUTURE -> {
                    setStartableInFutureState(booking)
                }
                BookingViewModel.EnumBookingActionState.RUNNING -> {
                    setRunningState(false)
                }
                BookingViewModel.EnumBookingActionState.RUNNING_INTERMEDIATE -> {
                    setRunningState(true)
                }
                BookingViewModel.EnumBookingActionState.BOOK_AGAIN -> {
                    setBookAgainState()
                }
                BookingViewModel.EnumBookingActionState.NO_ACTION -> {
                    binding.bottomActionLayout.visibility = View.GONE
                }
            }
        }
    }
    // endregion

    private fun setNormalStartableState(booking: Booking) {
        // The slider label depends on the vehicle type, and the slide listener drives the start
        // sequence.
        binding.startBookingAction.visibility = View.VISIBLE
        binding.startBookingSlider.text = CustomTextProvider.startBookingSliderText(this, booking.car?.vehicleType)
        binding.dummyTapView.visibility = View.VISIBLE
        binding.startBookingSlider.onSlideToActAnimationEventListener = onSlideToStartBookingListener

        showSliderShowCaseTutorial(booking, false)
    }
    /**
     * Without hardware, a plain button replaces the slider. It opens StartBookingActivity, whose
     * result runs startBooking.
     */
    private fun setNoHardwareStartableState(){
        val text = getString(R.string.start_booking_button_title)
        setBookingActionButtonVisibleState(true, text)

        binding.bookingActionButton.setOnClickListener {
            showNoHardwareStartBooking()
        }
    }

    /**
     * A future booking shows a disabled gray button with the short date and time of startableAt,
     * plus a warning icon.
     */
    private fun setStartableInFutureState(booking: Booking) {
        setBookingActionButtonVisibleState(
            false,
            getString(R.string.booking_start_booking_in_future_button, PrintHelper.getVeryShortDateString(booking.startableAt), PrintHelper.getTimeString(booking.startableAt)),
            R.drawable.ic_warning_outline_gray_24dp
        )
    }

    /**
     * Either sets the intermediate booking actions or shows the "End booking" button
     */
    private fun setRunningState(isSupportingIntermediate: Boolean) {
        // Clears any leftover start animation, progress bar and interaction lock, since a running
        // booking can be reached right after a start.
        binding.startBookingSlider.setIsAnimating(false)
        binding.startBookingProgress.visibility = View.GONE
        isBookingInteractionsLocked = false

        // With intermediate support, the two-button layout offers intermediate actions and ending
        // the booking. Otherwise a single accent button ends the booking.
        if (isSupportingIntermediate) {
            binding.intermediateActionsLayout.visibility = View.VISIBLE
            binding.intermediateAction.setOnClickListener {
                showIntermediateActions()
            }
            binding.bookingSecondaryAction.setOnClickListener {
                endBooking()
            }
        } else {
            val text = getString(R.string.end_booking_button_title)
            setBookingActionButtonVisibleState(true, text)

            binding.bookingActionButton.setOnClickListener {
                // End booking
                endBooking()
            }
        }
    }

    private fun setBookAgainState() {
        val text = getString(R.string.booking_book_again_button)
        setBookingActionButtonVisibleState(true, text)

        binding.bookingActionButton.setOnClickListener {
            // Book again
            showBookAgain()
        }
    }

    /**
     * Styles the shared action button. When enabled, it uses accent background with primary text;
     * when disabled, primary background with dark gray text. A null icon id clears any start icon
     * left by an earlier state, such as the future-start warning.
     */
    private fun setBookingActionButtonVisibleState(isEnabled: Boolean, title: String, iconDrawableId: Int? = null) {
        binding.bookingActionButton.visibility = View.VISIBLE
        binding.bookingActionButton.isEnabled = isEnabled
        if (isEnabled) {
            binding.bookingActionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            binding.bookingActionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        } else {
            binding.bookingActionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            binding.bookingActionButton.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray))
        }
        binding.bookingActionButton.text = title
        binding.bookingActionButton.setCompoundDrawablesWithIntrinsicBounds(
            iconDrawableId?.let { ContextCompat.getDrawable(this, iconDrawableId) },
            null, null, null
        )
    }

    /**
     * The slider will be activated for the start booking procedure
     */
    private fun unlockSliderWithAnimation() {
        // Needs a loaded booking. Clearing the PIN button's right constraint lets it shrink off
        // the slider. The ChangeBounds starts after 200 ms and lasts 400 ms; the PIN text is
        // blanked at its start, and at its end the button is hidden, the tutorial is offered and
        // the slider pulses.
        viewModel.bookingData.value?.data?.let { booking ->
            // Transition to let slider appear
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.bottomActionLayout)
            constraintSet.clear(binding.enterPinButton.id, ConstraintSet.RIGHT)

            val changeBounds = ChangeBounds()
            changeBounds.startDelay = 200
            changeBounds.duration = 400
            changeBounds.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    binding.enterPinButton.visibility = View.GONE
                    showSliderShowCaseTutorial(booking, false)
                    ViewAnimator.animate(binding.startBookingSlider).pulse().duration(400).start()
                }

                override fun onTransitionResume(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionStart(transition: Transition) {
                    binding.enterPinButton.text = ""
                }

            })
            TransitionManager.beginDelayedTransition(binding.bottomActionLayout, changeBounds)
            constraintSet.applyTo(binding.bottomActionLayout)
        }
    }

    /**
     * The slider will be covered by the PIN button
     */
    private fun lockSliderWithAnimation() {
        // Makes the PIN button visible and stretches it over the slider by tying its right edge to
        // the slider container's right edge with an 8 dp margin. After the 400 ms transition it
        // shows a start label if biometrics are allowed, and a PIN label otherwise, then pulses
        // and offers the locked-slider tutorial.
        viewModel.bookingData.value?.data?.let { booking ->
            // Transition to let the PIN button cover the slider
            binding.enterPinButton.isVisible = true
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.bottomActionLayout)
            constraintSet.clear(binding.enterPinButton.id, ConstraintSet.RIGHT)
            constraintSet.connect(
                binding.enterPinButton.id,
                ConstraintSet.RIGHT,
                binding.startBookingAction.id,
                ConstraintSet.RIGHT,
                PrintHelper.dpToPx(8)
            )

            val changeBounds = ChangeBounds()
            changeBounds.duration = 400
            changeBounds.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    binding.enterPinButton.text =
                        getString(if (UserPinHelper.isBiometricAllowed(this@BookingDetailsActivity)) {
                            R.string.common_start
                        } else {
                            R.string.booking_pin_locked_slider_title
                        })
                    ViewAnimator.animate(binding.enterPinButton).pulse().duration(400).start()
                    showSliderShowCaseTutorial(booking, true)
                }

                override fun onTransitionResume(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionStart(transition: Transition) {}

            })
            TransitionManager.beginDelayedTransition(binding.bottomActionLayout, changeBounds)
            constraintSet.applyTo(binding.bottomActionLayout)
        }
    }

    /**
     * Shows the slider showcase tutorial once when the slider is visible
     */
    private fun showSliderShowCaseTutorial(booking: Booking, isPinTutorial: Boolean) {
        // The tutorial only appears while the slider view is visible. showOnce with a fixed key
        // shows each variant at most once per key, and the keys match the companion constants.
        if (binding.startBookingSlider.isVisible) {
            val showcase = TutoShowcase.from(this)
            showcase.setFitsSystemWindows(true)

            // For the PIN variant, the layout depends on whether biometrics are allowed. Otherwise
            // bikes and kick scooters get their own slider layout, and every other type gets the
            // default.
            val showCaseLayout =  if (isPinTutorial) {
                if (UserPinHelper.isBiometricAllowed(this)) {
                    R.layout.layout_tutorial_biometric_locked_slider
                } else {
                    R.layout.layout_tutorial_locked_slider
                }
            } else {
                 if (CarHelper.isBike(booking.car?.vehicleType)) {
                    R.layout.layout_tutorial_slider_bike
                } else if (CarHelper.isKickScooter(booking.car?.vehicleType)) {
                    R.layout.layout_tutorial_slider_kickscooter
                } else {
                    R.layout.layout_tutorial_slider
                }
            }
            showcase.setContentView(showCaseLayout)
                .on(if (isPinTutorial) binding.enterPinButton else binding.startBookingSlider)
                .addRoundRect()
                .onClick {
                    showcase.dismiss()
                }
                .showOnce(if (isPinTutorial) "SHOWCASE_LOCKED_SLIDER_TUTORIAL" else "SHOWCASE_SLIDER_TUTORIAL", true)
        }
    }

    /**
     * Returns a new listener object on each call. It ties BookingActionHelper to the global
     * progress overlay and to the success or error dialogs.
     */
    private fun getBookingActionListener(): BookingActionHelper.BookingActionListener {
        return object : BookingActionHelper.BookingActionListener {
            override fun onReceivedCreateBookingNotification(
                appUserNotification: AppUserNotification,
                staticLinkData: Uri?
            ) {
                // Not used here
            }

            override fun onBookingActionHandlingStarted() {
                // Show global progress
                showGlobalProgress()
            }

            override fun onBookingActionHandlingFinished(successResultText: String?) {
                // Close progress and show acknowledgement
                dismissGlobalProgress()
                // Blank or null result texts close the progress overlay without showing any
                // dialog. Failures follow the same rule.
                if (!successResultText.isNullOrBlank()) {
                    successMaterialDialog = AcknowledgementHelper.showSuccessDialog(
                        this@BookingDetailsActivity, successResultText, null
                    )
                }
            }

            override fun onBookingActionHandlingFailed(errorText: String?) {
                // Close progress and show error
                dismissGlobalProgress()
                if (!errorText.isNullOrBlank()) {
                    ErrorHelper.showError(this@BookingDetailsActivity, errorText)
                }
            }
        }
    }

    /**
     * Stores the fresh location for later remote or replay calls. On failure or timeout the
     * previous mDeviceLocation is kept.
     */
    private fun readLocation() {
        LocationManagerHelper.requestSingleUpdate(this,
            object : LocationManagerHelper.LocationCallback {
                override fun onNewLocationAvailable(location: Location?) {
                    mDeviceLocation = location
                }

                override fun onReadLocationFailed() {
                }

                override fun onReadLocationTimeout() {
                }
            })
    }

    /**
     * Runs when the car connects and the helper requires client-side location reading. It reads
     * the device location, sends a generic replay state with the replay secret, and, if the
     * location has lat and lng, writes them into the car location so the map shows the drop-off
     * point.
     */
    private fun sendGenericReplayState() {
        val bookingResource: RemoteResource<Booking> = viewModel.bookingData.value ?: return
        val remoteBooking: Booking? = bookingResource.data
        if (remoteBooking != null) {
            log("Trying to read user's location...")
            LocationManagerHelper.requestSingleUpdate(this,
                object : LocationManagerHelper.LocationCallback {
                    override fun onNewLocationAvailable(location: Location?) {
                        log("Reading user's location ->" + (if (location == null) "null" else "success"))
                        mDeviceLocation = location
                        val vehicle = remoteBooking.car
                        // With a null location, the replay is still sent with a null location, and
                        // the booking keeps its old car coordinates.
                        if (mVehicleConnectionHelper != null && vehicle != null) {
                            val mDeviceData = remoteBooking.deviceData
                            val userDropoffLat = location?.lat
                            val userDropoffLng = location?.lng
                            val replayToken = mDeviceData?.replaySecret
                            log("\uD83D\uDD01 Trying to schedule a generic replay state...")
                            mVehicleConnectionHelper?.genericReplayState(
                                remoteBooking.id, vehicle, replayToken, mDeviceLocation
                            )
                            // Update app internal location data
                            val parkingLatitude = userDropoffLat
                            val parkingLongitude = userDropoffLng
                            if (parkingLatitude != null && parkingLongitude != null) {
                                remoteBooking.car?.location?.lat = parkingLatitude
                                remoteBooking.car?.location?.lng = parkingLongitude
                                // Re-emitting the booking through initIntentData is what redraws
                                // the map at the new coordinates.
                                viewModel.initIntentData(remoteBooking, false)
                            }
                        }
                    }

                    override fun onReadLocationFailed() {
                        log("Reading user's location -> failure")
                    }

                    override fun onReadLocationTimeout() {
                    }
                })
        }
    }

    /**
     * Picks the point to show in Google Maps. If no booking is passed, it uses the loaded one or
     * returns. For CURRENT_LOCATION, an active booking uses the car's actual position and any
     * other booking the navigational point. PARKING_AREA always uses the navigational point, and
     * any other state does nothing.
     */
    private fun handleShowVehicleLocationEvent(passedBooking: Booking? = null) {
        // safely run the block when data are fetched (if the Booking to work with is not specified by passing into function)
        val booking: Booking = if (passedBooking == null) {
            val bookingResource: RemoteResource<Booking> = viewModel.bookingData.value ?: return
            bookingResource.data ?: return
        } else {
            passedBooking
        }
        // Instances of LatLng containing the Actual Location of the Car and the Navigational Location the Car pointed to
        val actualLocation = booking.car?.location?.lat?.toDouble()?.let { latitude ->
            booking.car?.location?.lng?.toDouble()?.let { longitude ->
                LatLng(latitude, longitude)
            }
        }
        val navigationalLocation = booking.car?.location?.navigationalLat?.toDouble()?.let { latitude ->
            booking.car?.location?.navigationalLng?.toDouble()?.let { longitude ->
                LatLng(latitude, longitude)
            }
        }

        // Selects the correct Location for the correct Booking to come from the CurrentLocation or the ParkingSpot
        val latLng: LatLng? = when (viewModel.bookingLocationState) {
            BookingViewModel.EnumBookingLocationState.CURRENT_LOCATION -> {
                if (BookingHelper.isActive(booking)) {
                    actualLocation
                } else {
                    navigationalLocation
                }
            }

            BookingViewModel.EnumBookingLocationState.PARKING_AREA -> {
                navigationalLocation
            }

            else -> {
                return
            }
        }

        // latLng may be null here, for example when the navigational coordinates are missing. It
        // is passed on as is.
        showLocationOnGoogleMaps(latLng)
    }
    
    private fun showLocationOnGoogleMaps(latLng: LatLng?) {
        MapHelper.openGoogleMapsIntent(
            this,
            latLng,
            getString(R.string.location_kind_last_known)
        )
    }

    /**
     * Does nothing while a start is in progress, or when BookingHelper reports the booking as not
     * extendable.
     */
    private fun handleExtendBookingEvent(booking: Booking, untilClicked: Boolean) {
        if (isBookingInteractionsLocked) {
            return
        }

        // Start activity to select required time range
        if (!BookingHelper.isExtendable(booking)) {
            return
        }
        openTimeRangePicker(booking, untilClicked)
    }

    private fun openTimeRangePicker(booking: Booking, untilClicked: Boolean) {
        // The picker flags are computed here. DISABLE_FROM_PART_MODE follows isRunning,
        // DEFAULT_ON_UNTIL_MODE follows which part of the row was tapped,
        // DISABLE_SHOWING_CALENDAR_SLOT follows isClassVehicle, and IS_PRIVATE defaults to false
        // when unset.
        val intent = Intent(
            this@BookingDetailsActivity,
            ChooseTimeRangeModalActivity::class.java
        )
        intent.putExtra(
            "ARGUMENT_FROM_DATE", booking.from
        )
        intent.putExtra(
            "ARGUMENT_UNTIL_DATE", booking.until
        )
        intent.putExtra(
            "ARGUMENT_BOOKING_ID", booking.id
        )
        intent.putExtra(
            "ARGUMENT_CAR_ID", booking.car?.id
        )
        intent.putExtra(
            "ARGUMENT_OPENED_WITHOUT_CALENDAR", true
        )
        intent.putExtra(
            "ARGUMENT_DISABLE_FROM_PART_MODE",
            BookingHelper.isRunning(booking)
        )
        intent.putExtra(
            "ARGUMENT_DEFAULT_ON_UNTIL_MODE", untilClicked
        )
        intent.putExtra(
            "ARGUMENT_DISABLE_SHOWING_CALENDAR_SLOT",
            BookingHelper.isClassVehicle(booking)
        )
        intent.putExtra(
            "ARGUMENT_IS_PRIVATE", booking.isPrivate ?: false
        )
        intent.putExtra(
            "ARGUMENT_LATEST_PRICING", booking.pricing as Parcelable?
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        // The picker's result arrives in chooseTimeRangeModalActivityResultLauncher. The slide-up
        // transition is set after the launch.
        chooseTimeRangeModalActivityResultLauncher.launch(intent)
        this@BookingDetailsActivity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /**
     * A null list opens nothing. The ArrayList copy is needed because putParcelableArrayListExtra
     * takes an ArrayList.
     */
    private fun showAllNotifications(bookingNotifications: List<BookingNotification?>?) {
        if (bookingNotifications == null) {
            return
        }

        val intent = Intent(this, BookingNotificationsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_BOOKING_NOTIFICATIONS",
            ArrayList(bookingNotifications)
        )
        startActivity(intent)
        this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    /**
     * Opens the camera in QR scan mode with a permission explanation. The scanned link comes back
     * through imageCaptureActivityResultLauncher.
     */
    private fun showQrCodeReader(buttonText: String?) {
        val intent = Intent(this, ImageCaptureActivity::class.java)
        intent.putExtra(
            "info_text",
            buttonText
        )
        intent.putExtra(
            "ARGUMENT_CAMERA_PERMISSION_TEXT",
            getString(R.string.camera_permission_qr_code_scanner_info_text)
        )
        intent.putExtra(
            "feature_qr_code_scan",
            true
        )
        imageCaptureActivityResultLauncher.launch(intent)
    }

    /**
     * A null id does nothing. A valid id is passed to BookingActionHelper as a string, with the
     * progress and dialog listener.
     */
    private fun performBookingAction(actionId: Int?) {
        if (actionId == null) {
            return
        } else {
            BookingActionHelper.handleBookingAction(this, actionId.toString(), getBookingActionListener())
        }
    }

    private fun showBookingActionsList(bookingActions: List<BookingAction?>?) {
        if (bookingActions == null) {
            return
        }

        val intent = Intent(this, BookingActionsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_BOOKING_ACTIONS",
            ArrayList(bookingActions)
        )
        startActivity(intent)
        this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    /**
     * Switches the booking to the other mode by buying a new station-based booking. The listeners
     * are unregistered first and registered again on resume. The new booking runs from now until
     * the current end, with the privacy flag flipped, so a private booking (true) becomes a
     * non-private one (false).
     */
    private fun showSwitchBooking(booking: Booking, car: Car) {
        removeCurrentConnectionListeners()

        val intent = Intent(this, ConfirmPurchaseActivity::class.java)
        intent.putExtra(
            "ARGUMENT_CONFIRMATION_CONTEXT",
            ConfirmPurchaseActivity.EnumConfirmationContext.STATION_BASED_BOOKING as Serializable
        )
        intent.putExtra("ARGUMENT_CAR", car as Parcelable)
        intent.putExtra(
            "ARGUMENT_TAKEOVER_BOOKING_ID", booking.id
        )
        intent.putExtra(
            "ARGUMENT_FROM", Calendar.getInstance() as Serializable
        )
        intent.putExtra(
            "ARGUMENT_UNTIL", booking.until
        )
        intent.putExtra(
            "ARGUMENT_IS_PRIVATE", !(booking.isPrivate ?: false)
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        confirmPurchaseActivityResultLauncher.launch(intent)
        this@BookingDetailsActivity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun showCleanlinessReport(booking: Booking) {
        val intent = Intent(this, CleanlinessActivity::class.java)
        intent.putExtra("ARGUMENT_BOOKING_ID", booking.id)
        startActivity(intent)
        this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun saveBookingInCalendar(booking: Booking) {
        // Each export gets a unique name of the form CALENDAR_<millis>_EVENT.ics, so the receiver
        // can find exactly this file once it has downloaded.
        mCalendarEventFileName = "CALENDAR_" + Calendar.getInstance().timeInMillis + "_EVENT.ics"
        val mPotentialDownloadReference = DownloadHelper.downloadFile(
            this, booking.calendarUrl,
            mCalendarEventFileName, true
        )
        // When no download is started, the previous reference is kept, which is -1 before the first
        // one.
        if (mPotentialDownloadReference != null) {
            mDownloadReference = mPotentialDownloadReference
        }
    }

    /**
     * Returns without showing anything when there is no car. The connected flag passed on is true
     * only when a helper exists and reports a connection, and the running flag compares the
     * booking state with RUNNING.
     */
    private fun showOnboardCardsSelectionView(booking: Booking) {
        val car = booking.car ?: return
        val allCards: List<RfidSlot> = CarHelper.getAllCards(car)

        OnBoardCardsHelper.showOnboardCardsSelectionView(
            this,
            allCards,
            booking.id,
            car,
            booking.carState?.mileage,
            mVehicleConnectionHelper != null && mVehicleConnectionHelper?.isConnected!!,
            booking.state == EnumBookingState.RUNNING
        )
    }

    /**
     * Same flags as the selection view, for a single card. A booking without a car shows nothing.
     */
    private fun showCardInformation(booking: Booking, cardInformation: RfidSlot?) {
        val car = booking.car ?: return

        OnBoardCardsHelper.showCardInformation(
                this,
                cardInformation,
                booking.id,
                car,
                booking.carState?.mileage,
                mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isConnected,
                booking.state == EnumBookingState.RUNNING
        )
    }

    /**
     * Opens the list only when return areas exist. A null list does nothing.
     */
    private fun showAllReturnAreas(booking: Booking) {
        booking.returnRequirements?.areas?.let { areas ->
            val intent = Intent(this, ReturnLocationsActivity::class.java)
            intent.putParcelableArrayListExtra(
                "ARGUMENT_RETURN_AREAS",
                ArrayList(areas)
            )
            startActivity(intent)
            this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    private fun navigateToReturnArea(booking: Booking) {
        // Only the first return area is used. A missing list returns early, and an area with no
        // usable coordinates leads to no navigation.
        val area = booking.returnRequirements?.areas?.let { areas ->
            areas[0]
        } ?: return
        val navigationalLatitude = area.center?.navigationalLat?.toDouble()
        val navigationalLongitude = area.center?.navigationalLng?.toDouble()
        val latitude = area.center?.lat?.toDouble()
        val longitude = area.center?.lng?.toDouble()
        // Prefer the navigational point, fall back to the plain center
        if (navigationalLatitude != null && navigationalLongitude != null) {
            MapHelper.navigateWithGoogleMaps(this, LatLng(navigationalLatitude, navigationalLongitude), false)
            return
        }
        if (latitude != null && longitude != null) {
            MapHelper.navigateWithGoogleMaps(this, LatLng(latitude, longitude), false)
        }
    }

    /**
     * Uses the drivers log launcher, so the booking is reloaded when that screen closes.
     */
    private fun showDriversLogs(booking: Booking) {
        val intent = Intent(this, DriversLogsActivity::class.java)
        intent.putExtra("ARGUMENT_BOOKING", booking as Parcelable)
        driversLogsActivityResultLauncher.launch(intent)
        this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showAllVehicleFeatures(booking: Booking) {
        // The features screen opens only when the car has a feature list. The ArrayList copy makes
        // the extra a parcelable array list, as CarFeaturesActivity reads it.
        booking.car?.carFeatures?.let { carFeatures ->
            val intent = Intent(this, CarFeaturesActivity::class.java)
            intent.putParcelableArrayListExtra(
                "ARGUMENT_CAR_FEATURES",
                ArrayList(carFeatures)
            )
            startActivity(intent)
            this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    private fun showLegaDocuments(booking: Booking) {
        // The legal documents and the insurances are merged into one attachment list by CarHelper
        // before the screen opens.
        val attachments: ArrayList<Attachment> =
            CarHelper.getAttachmentsList(
                this, booking.car?.legalDocuments, booking.car?.insurances
            )
        val intent = Intent(this, LegalDocumentsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_LEGAL_DOCUMENTS", attachments
        )
        startActivity(intent)
        this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showFees() {
        val intent = Intent(this, PricingDetailsActivity::class.java)
        intent.putExtra("ARGUMENT_SHOW_FEES", true)
        startActivity(intent)
        this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    /** Shows the insurance details screen.
     * @param title the title of the insurance details screen.
     */
    private fun showInsurances(booking: Booking, title: String) {
        val car = booking.car
        // Returns when CarHelper gives no sorted list. The minimum age is always passed as
        // fulfilled, together with the car's required age, which may be null.
        val insurancesList = CarHelper.getSortedInsurancesList(car?.insurances) ?: return
        val intent = Intent(this@BookingDetailsActivity, InsuranceDetailsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_INSURANCES_LIST", insurancesList
        )
        intent.putExtra("ARGUMENT_IS_MINIMUM_AGE_FULFILLED", true)
        intent.putExtra(
            "ARGUMENT_REQUIRED_MINIMUM_AGE",
            booking.car?.minimumAgeInsuranceRequirement
        )
        intent.putExtra("ARGUMENT_INSURANCE_TITLE", title)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /** Shows the problem report details screen. */
    private fun showProblemReport(booking: Booking) {
        val intent = Intent(this@BookingDetailsActivity, ProblemReportActivity::class.java)
        intent.putExtra("ARGUMENT_BOOKING", booking)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.fade_in, R.anim.hold)
    }

    /** Gets the FAQ items for the current car and shows the FAQ list screen. */
    private fun showFaqList(
        booking: Booking,
        listFilterName: FAQOverviewActivity.EnumFAQListFilterState
    ) {
        // Opens the FAQ screen only when both the vehicle FAQ and its items exist. The filter
        // travels as its filterName string.
        val vehicleFAQ = FAQHelper.getVehicleFAQ(this, booking.car)
        if (vehicleFAQ != null) {
            val faqItems = vehicleFAQ.faqItems
            if (faqItems != null) {
                val intent = Intent(this@BookingDetailsActivity, FAQOverviewActivity::class.java)
                intent.putParcelableArrayListExtra(
                    "ARGUMENT_FAQ_ITEMS_LIST", ArrayList(faqItems)
                )
                intent.putExtra("ARGUMENT_FILTER", listFilterName.filterName)
                startActivity(intent)
                overridePendingTransitionOpen(
                    R.anim.slide_from_bottom,
                    R.anim.hold
                )
            }
        }
    }

    /** Opens the web url in a Chrome Tab.  */
    private fun showUsageInstructions(usageInstructionsUrl: String?) {
        WebRoutesHelper.openUrlInChromeTab(
            this@BookingDetailsActivity, usageInstructionsUrl, false, false
        )
    }

    /** Shows the confirmation dialog to cancel the booking.  */
    private fun showCancelBooking(): AlertDialog? {
        // Returns null without a dialog while a start is locking the screen. Yes calls
        // cancelBooking(false); a validation error then comes back through onConfirmationError to
        // the second dialog.
        if (isBookingInteractionsLocked) return null
        return MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            .setMessage(getString(R.string.booking_cancel_booking_text))
            .setPositiveButton(getString(R.string.common_yes)) { _: DialogInterface?, _: Int ->
                viewModel.cancelBooking(
                    false
                )
            }
            .setNegativeButton(
                getString(R.string.common_no)
            ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            .show()
    }

    /** Shows an additional confirmation dialog if the canceling of the booking fails.  */
    private fun onBookingCancelConfirmationError(validationError: ValidationError) {
        // The second confirmation shows the server's validation message. Yes repeats the cancel
        // with true.
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            .setMessage(validationError.errorMessage)
            .setPositiveButton(getString(R.string.common_yes)) { _: DialogInterface?, _: Int ->
                viewModel.cancelBooking(
                    true
                )
            }
            .setNegativeButton(
                getString(R.string.common_no)
            ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            .show()
    }

    /** Checks if there are damages reported. If so, shows the existing damage
     * report, otherwise passes to the activity for submitting a new damage.  */
    private fun showReportDamage(booking: Booking) {
        damageHandlerHelper.showDamageReport(this, booking)
    }

    /** Shows the more info dialog, if a title and description is available.  */
    private fun showMoreTextDialog(title: String?, description: String?) {
        if (title != null && description != null) {
            AcknowledgementHelper.showAlertDialog(this, title, description)
        }
    }

    /** Wrapper to start the IntermediateActionActivity based on the viewModel data.  */
    private fun showIntermediateActions() {
        val currentStateBooking = viewModel.bookingData.value?.data
        if (currentStateBooking != null) {
            val intent = Intent(this@BookingDetailsActivity, IntermediateActionActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", currentStateBooking)
            startActivity(intent)
            overridePendingTransitionOpen(
                R.anim.slide_from_bottom,
                R.anim.hold
            )
        }
    }

    /** Wrapper to start the showEndBookingActivity() after checking the token.  */
    private fun endBooking() {
        // An expired access token opens the non-silent renewal dialog and stops here. After a
        // successful renewal, the user has to tap End again.
        if (mVehicleConnectionHelper != null && mVehicleConnectionHelper?.isAccessTokenExpired() == true) {
            requestToRenewAccessToken(false)
            return
        }
        val isClosed = false
        val isBookingClosedViaBle = false
        showEndBookingActivity(isClosed, isBookingClosedViaBle)
    }

    /** Start the EndBookingActivity.  */
    private fun showEndBookingActivity(isClosed: Boolean, isBookingClosedViaBle: Boolean) {
        // The CLOSED_VIA_BLE extra is true only if both flags are true, so a call with (false,
        // true) sends false. The result is handled by endBookingActivityResultLauncher.
        val currentStateBooking = viewModel.bookingData.value?.data
        if (currentStateBooking != null) {
            val intent = Intent(this@BookingDetailsActivity, EndBookingActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", currentStateBooking)
            intent.putExtra("ARGUMENT_IS_CLOSED", isClosed)
            intent.putExtra(
                "ARGUMENT_IS_CLOSED_VIA_BLE",
                isClosed && isBookingClosedViaBle
            )
            endBookingActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(
                R.anim.slide_from_bottom,
                R.anim.hold
            )
        }
    }

    /** Shows the StartBookingActivity. */
    private fun showNoHardwareStartBooking() {
        // Starts the no-hardware flow with the loaded booking. A missing booking does nothing.
        val currentStateBooking = viewModel.bookingData.value?.data
        if (currentStateBooking != null) {
            val intent = Intent(this@BookingDetailsActivity, StartBookingActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", currentStateBooking)
            startBookingActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(
                R.anim.slide_from_bottom,
                R.anim.hold
            )
        }
    }

    /** Shows the create booking screen with the car of the current booking.  */
    private fun showBookAgain() {
        // Reopens booking creation for the same car and privacy, going straight to availability.
        // Cost center and customer reference are requested only when the team allows non-private
        // bookings and has the matching feature.
        val currentStateBooking = viewModel.bookingData.value?.data
        if (currentStateBooking != null) {
            val createBookingActivityIntent =
                Intent(this@BookingDetailsActivity, CreateBookingActivity::class.java)
            createBookingActivityIntent.putExtra(
                "ARGUMENT_CAR",
                currentStateBooking.car
            )
            createBookingActivityIntent.putExtra(
                "ARGUMENT_IS_PRIVATE",
                currentStateBooking.isPrivate
            )
            createBookingActivityIntent.putExtra(
                "ARGUMENT_WITH_COST_CENTER",
                (!TeamHelper.onlyPrivateBookingsPossible()
                        && TeamHelper.featureCostCenters())
            )
            createBookingActivityIntent.putExtra(
                "ARGUMENT_WITH_CUSTOMER_REFERENCE",
                (!TeamHelper.onlyPrivateBookingsPossible()
                        && TeamHelper.featureCustomerReference())
            )
            createBookingActivityIntent.putExtra(
                "ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY",
                true
            )
            createBookingActivityResultLauncher.launch(createBookingActivityIntent)
            overridePendingTransitionOpen(
                R.anim.slide_from_right,
                R.anim.hold
            )
        }
    }

    /** Shows the biometric or PIN authentication dialog. */
    private fun showAuthentication() {
        // Biometrics are tried first when allowed. Otherwise the PIN screen opens directly.
        if (UserPinHelper.isBiometricAllowed(this@BookingDetailsActivity)) {
            biometricAuthentication()
        } else {
            pinAuthentication()
        }
    }

    /** Start the PIN entry activity for the user to validate PIN.  */
    private fun pinAuthentication() {
        // The PIN screen runs in entry mode. Its result code 1 unlocks the slider through
        // userPinActivityResultLauncher.
        val intent = Intent(this@BookingDetailsActivity, UserPinActivity::class.java)
        intent.putExtra("ARGUMENT_PIN_ENTRY_MODE", true)
        userPinActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /** Shows the biometric scanning dialog.  */
    private fun biometricAuthentication() {
        // Any error other than the negative button falls back to PIN entry. Pressing cancel leaves
        // the slider locked.
        val authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errorString: CharSequence) {
                super.onAuthenticationError(errorCode, errorString)
                if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    pinAuthentication()
                }
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // The timestamp save and slider animation run on the UI thread. The timestamp
                // is saved before the slider unlocks.
                runOnUiThread(Runnable {
                    // The successful entry time is stored before unlocking, so that UserPinHelper
                    // can take it into account the next time it decides whether a PIN is needed.
                    UserPinHelper.saveLastSuccessfulPinEntryTimestamp(this@BookingDetailsActivity)
                    unlockSliderWithAnimation()
                })
            }
        }

        // Prompt callbacks run on the main thread.
        val executor = ContextCompat.getMainExecutor(this)
        // The prompt is bound to this activity, and its callbacks run on the main executor.
        val biometricPrompt = BiometricPrompt(this, executor, authenticationCallback)

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_scan_booking_dialog_title))
            .setSubtitle(getString(R.string.biometric_scan_booking_dialog_subtitle))
            .setDescription("")
            .setNegativeButtonText(getString(R.string.common_cancel)).build()

        // Ensure that the saved biometric is valid
        val keyName = BiometricHelper.getLastUsedCipherKeyName(this@BookingDetailsActivity)
        // Without a stored key name, nothing happens and the PIN button stays. If the key no
        // longer yields a crypto object, biometrics are switched off, and a warning dialog leads
        // to PIN entry once it is dismissed.
        if (keyName != null) {
            val biometricHelper = BiometricHelper(keyName)
            val cryptoObject = biometricHelper.getEncryptionCryptoObject()
            if (cryptoObject != null) {
                biometricPrompt.authenticate(promptInfo, cryptoObject)
            } else {
                UserPinHelper.setIsBiometricAllowed(this@BookingDetailsActivity, false)
                // While finishing, no dialog is shown, so no PIN entry follows in that case.
                if (!isFinishing) {
                    val biometricManipulationMessage = MaterialAlertDialogBuilder(
                        this@BookingDetailsActivity,
                        R.style.WhiteLabelAlertDialog
                    )
                    biometricManipulationMessage.setTitle(getString(R.string.biometric_manipulation_error_title))
                    biometricManipulationMessage.setMessage(getString(R.string.biometric_manipulation_error_message_text))
                    biometricManipulationMessage.setPositiveButton(
                        getString(R.string.common_ok)
                    ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    val biometricManipulationMessageDialog = biometricManipulationMessage.create()
                    biometricManipulationMessageDialog.setOnDismissListener { _: DialogInterface? ->
                        pinAuthentication()
                    }
                    biometricManipulationMessageDialog.show()
                }
            }
        }
    }


    /**
     * Shows the connection log in its start state, unless the device
     * only uses client communications.
     */
    private fun setStartBookingStartState() {
        // Client-only devices skip the overlay, because their start runs in
        // StartBookingStateActivity instead.
        val deviceData = viewModel.bookingData.value?.data?.deviceData
        if (DeviceDataHelper.isClientOnlyCommunications(deviceData)) {
            return
        }
        setConnectionLogStartState()
        changeConnectionLogOverlayVisibility(true)
    }

    /** Sets the connection log start state.  */
    private fun setConnectionLogStartState() {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment?.setConnectionLogStartState(false)
        }
    }

    /** Sets the connection log failed state.  */
    private fun setConnectionLogFailedState() {
        // A failed start only fades the overlay out. The slider itself is handled by
        // setStartBookingFailedUIState.
        changeConnectionLogOverlayVisibility(false)
    }

    /** Sets the connection log success state.  */
    private fun setConnectionLogSuccessState() {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment?.setConnectionLogSuccessState(true)
        }
    }

    /** Log a connection type change.  */
    private fun logConnectionChange(logText: String, commandDrawable: Drawable?) {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment?.logConnectionChange(logText, commandDrawable)
        }
    }

    /** Logs the progress of the command.  */
    private fun logConnectionProgress(progress: Int, duration: Double) {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment?.logConnectionProgress(progress, duration)
        }
    }

    /** Fades the connection overlay in or out.  */
    private fun changeConnectionLogOverlayVisibility(isVisible: Boolean) {
        // Both fades take 300 ms. When the fade-out stops, a started booking proceeds to the
        // success screen; setStartBookingSuccessState refuses to run while the overlay is still
        // visible.
        if (isVisible) {
            setConnectionLogStartState()
            ViewAnimator
                .animate(binding.connectionOverlayFrame)
                .fadeIn()
                .duration(300)
                .onStart {
                    binding.connectionOverlayFrame.visibility = View.VISIBLE
                }
                .start()
        } else {
            ViewAnimator
                .animate(binding.connectionOverlayFrame)
                .fadeOut()
                .duration(300)
                .onStop {
                    binding.connectionOverlayFrame.visibility = View.GONE
                    if (mStarted) {
                        setStartBookingSuccessState()
                    }
                }
                .start()
        }
    }

    /** Interface for connection progress.  */
    private fun getConnectionProgressListener(): ConnectionProgressFragment.ConnectionProgressListener {
        // Connects the overlay fragment's buttons to this screen. Done fades the overlay out,
        // which then triggers the success steps if the booking started.
        return object : ConnectionProgressFragment.ConnectionProgressListener {
            override fun onViewReady() {
            }

            override fun onUsageInstructionsClicked() {
                val url = viewModel.bookingData.value?.data?.car?.vehicleUsageInstructionsUrl
                showUsageInstructions(url)
            }

            override fun onDoneButtonClicked() {
                changeConnectionLogOverlayVisibility(false)
            }

            /**
             * When the progress animation completes, it shows success for a started booking and
             * otherwise resets to the failed UI.
             */
            override fun onProgressCompleted() {
                if (mStarted) setConnectionLogSuccessState()
                else setStartBookingFailedUIState()
            }
        }
    }

    private fun setStartBookingSuccessState() {
        // Postponed while the overlay is visible or the activity is paused. The fade-out of the
        // overlay calls it again once mStarted is true.
        if (binding.connectionOverlayFrame.visibility == View.VISIBLE || !mActivityIsRunning) {
            return
        }

        val bookingStartedStepsIntent =
            Intent(this, BookingStartedStepsActivity::class.java).apply {
                putExtra(
                    "ARGUMENT_BOOKING",
                    viewModel.bookingData.value?.data
                )
                // The offline damage protocol for the car is attached only when the damage handler
                // applies to this booking.
                if (damageHandlerHelper.isHavingDamageProtocolHandler(
                        this@BookingDetailsActivity,
                        viewModel.bookingData.value?.data
                    )
                ) {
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
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)

        // The slider fades out over 300 ms. At the end, its animation, progress bar and
        // interaction lock are cleared.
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
     * Always hides the overlay. The slider reset and the hiding of the progress bar are skipped
     * while the watchdog or a remote open could still finish; with both idle, the slider springs
     * back and the reset listener unlocks after 500 ms.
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
        // Runs the preconditions in order. When the helper can connect, each missing location
        // permission, location service, Bluetooth permission or Bluetooth activation fails the
        // attempt. An expired token fails and triggers a silent renewal, a pending PIN fails, and
        // client-only devices move to their own start screen.
        val booking = viewModel.bookingData.value?.data ?: return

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

        if (DeviceDataHelper.isClientOnlyCommunications(booking.deviceData)) {
            val startBookingStateIntent =
                Intent(this, StartBookingStateActivity::class.java).apply {
                    putExtra(
                        "ARGUMENT_BOOKING",
                        booking
                    )
                }
            startBookingStateActivityResultLauncher.launch(startBookingStateIntent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            return
        }

        logConnectionChange(
            getString(R.string.booking_connection_log_overlay_via_bluetooth_title),
            ContextCompat.getDrawable(this, R.drawable.ic_bluetooth_searching)
        )
        // Begins a fresh attempt: mStarted is reset, and opening on connect is armed. The previous
        // watchdog is cancelled before a new one is created, and progress moves to 20 over 3000.
        mStarted = false
        binding.startBookingProgress.visibility = View.VISIBLE
        mShouldOpenOnConnect = true
        mWatchDog?.cancel()
        logConnectionProgress(20, 3000.0)

        // With client unlock, a watchdog is started. The remote-supporting one falls back to a
        // remote open when it fires, while the client-only one reports that no connection was
        // possible. Remote-only bookings open remotely right away, and bookings with neither show
        // an error and fail.
        if (BookingHelper.supportsClientUnlock(booking)) {
            mWatchDog =
                if (BookingHelper.supportsRemoteUnlock(booking)) remoteSupportingWatchDog else clientOnlyWatchDog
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

        // If the car is already connected, openCar is sent and the unlock is awaited. If it is
        // disconnected, registration restarts. Otherwise onCarConnectionChanged calls startBooking
        // again on CONNECTED, because mShouldOpenOnConnect is set.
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

    /**
     * Logs the switch to cellular. When the team requires client proximity, a connected car sends
     * the stored location with CONNECTED; otherwise a fresh location is read, falling back to the
     * stored one with a null state. Without that feature, neither is sent.
     */
    fun startBookingRemote() {
        logConnectionChange(
            getString(R.string.booking_connection_log_overlay_via_cellular_title),
            ContextCompat.getDrawable(this, R.drawable.ic_wifi_bars_24dp)
        )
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
                            remoteOpen(location, null)
                        }

                        override fun onReadLocationFailed() {
                            log("Reading user's location -> failure")
                            log("Trying last known location...")
                            remoteOpen(mDeviceLocation, null)
                        }

                        override fun onReadLocationTimeout() {
                            log("Reading user's location -> timeout")
                            log("Trying last known location...")
                            remoteOpen(mDeviceLocation, null)
                        }
                    })
            }
        } else {
            remoteOpen(null, null)
        }
    }

    /**
     * The flag is set after the request is issued. The outcome arrives later as a BookingStarted
     * or BookingStartFailed event.
     */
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
        mIsRemoteOpenRunning = true
    }

    /**
     * A successful remote open reaches the same path as a BLE unlock, but with no replay state.
     */
    private fun onRemoteOpenSuccess() {
        mIsRemoteOpenRunning = false
        onBookingStarted(false)
    }

    /**
     * NO_CONNECTION failures share mNumberOfRetries with the client-only watchdog. With 0 or 1
     * earlier failures the milder error is shown and the count is raised; from 2 on, the other
     * variant is shown. Proximity errors are handled by ErrorHelper; all others go to
     * errorsHandler.
     */
    private fun onRemoteOpenFailed(remoteError: RemoteErrorWrapper) {
        mIsRemoteOpenRunning = false
        setStartBookingFailedState()
        if (remoteError.error === Callback.Error.NO_CONNECTION) {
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

    /**
     * Runs once per attempt, whichever path confirms first; later confirmations only clear the
     * open flags. For a BLE start, a replay state with the secret and the stored location is
     * scheduled. The booking is then set to RUNNING locally, with the start mileage from the
     * helper's car state, and saved offline.
     */
    private fun onBookingStarted(isViaBle: Boolean) {
        val booking = viewModel.bookingData.value?.data ?: return
        mListenForOpenEvent = false
        mShouldOpenOnConnect = false
        if (mStarted) {
            return
        }
        mStarted = true
        setStartBookingSuccessState()
        // While the overlay is visible, the success state launched just above waits for the
        // overlay to fade out; the progress jump to 100 then completes the overlay.
        logConnectionProgress(100, 500.0)
        mWatchDog?.cancel()
        val car = booking.car
        if (isViaBle && mVehicleConnectionHelper != null && car != null) {
            val secret: String? = booking.deviceData?.replaySecret
            log("🔁 Trying to schedule start booking replay state...")
            mVehicleConnectionHelper?.startReplayState(
                booking.id, car, secret,
                mDeviceLocation
            )
        }
        booking.state = EnumBookingState.RUNNING
        // Called before initIntentData, so the locally marked RUNNING booking is what the view
        // model publishes.
        viewModel.lockRemoteUpdates()
        booking.startMileage = mVehicleConnectionHelper
            ?.getCarState()
            ?.mileage
        viewModel.initIntentData(booking, false)
        BookingHelper.updateOfflineBooking(this, booking)

        log("🎉 Booking started.")
    }

    /**
     * Publishes the finished booking, saves it offline and clears the finishing flag that was set
     * when a switch or end flow began.
     */
    private fun onBookingFinished(booking: Booking) {
        viewModel.lockRemoteUpdates()
        viewModel.initIntentData(booking, false)
        BookingHelper.updateOfflineBooking(this, booking)
        BookingHelper.removeIsFinishingBookingState(this, booking.id)

    }

    /**
     * Shows the demo url and pin from the device data of the loaded booking. Nothing is shown
     * without a booking.
     */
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
        // The notch-adjusted toolbar margin is computed only once the window exists. The same
        // value sizes the status bar overlay and later the map padding.
        calculatedMarginTop = adjustToolbarMarginForNotch(window, binding.toolbar)
        val layoutParams = binding.statusBarOverlay.layoutParams
        calculatedMarginTop?.let {
            layoutParams.height = it
            binding.statusBarOverlay.layoutParams = layoutParams
        }
    }

    override fun onResume() {
        super.onResume()
        mActivityIsRunning = true
        binding.map.onResume()
        // Each resume reloads the booking and sets up the vehicle connection again, because onStop
        // removed the listeners. Setup uses the booking already held, not the result of this
        // reload.
        viewModel.getBooking(false)
        initializeVehicleConnectionHelper()
    }

    override fun onPause() {
        mActivityIsRunning = false
        binding.map.onPause()
        super.onPause()
    }

    /**
     * MapView.onDestroy runs first and guarded, so an exception there cannot skip super.onDestroy,
     * the receiver unregistration or the watchdog cancel.
     */
    override fun onDestroy() {
        try {
            binding.map.onDestroy()
        } catch (e: NullPointerException) {
            // MapView.onDestroy() may throw a NullPointerException; it is logged and ignored.
            Log.e(javaClass.simpleName, "Error while attempting MapView.onDestroy(), ignoring exception", e)
        }
        super.onDestroy()
        mActivityIsRunning = false
        unregisterReceiver(mCalendarEventDownloadReceiver)
        mWatchDog?.cancel()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.map.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.map.onSaveInstanceState(outState)
        // Saves the current booking under the key that onCreate reads when the activity is
        // recreated.
        outState.putParcelable(ARGUMENT_BOOKING, viewModel.bookingData.value?.data)
    }

    override fun onStop() {
        binding.map.onStop()
        super.onStop()

        // Listeners are removed after the map stops. onResume registers them again through
        // initializeVehicleConnectionHelper.
        removeCurrentConnectionListeners()
    }

    override fun onBackPressed() {
        // Back and up are ignored while the start progress bar is shown.
        if (isBackAllowed) {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        if (isBackAllowed) {
            overridePendingTransitionAndFinish()
        }
        return false
    }

    /**
     * Only GONE allows back, so a progress bar that is VISIBLE or INVISIBLE blocks it.
     */
    private val isBackAllowed: Boolean
        get() = binding.startBookingProgress.getVisibility() == View.GONE

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // No menu is shown before a booking is loaded. The demo item appears only for demo
        // bookings that are not finished.
        val data = viewModel.bookingData.value?.data ?: return false
        menuInflater.inflate(R.menu.booking, menu)
        menu.findItem(R.id.action_demo).isVisible = !BookingHelper.isFinished(data.state) && BookingHelper.isDemo(data)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_demo -> {
                showDemoHelp()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onConfirmationError(validationError: ValidationError) {
        onBookingCancelConfirmationError(validationError)
    }

    //<editor-fold desc="Vehicle connection handling methods">
    private fun initializeVehicleConnectionHelper() {
        // Skipped while paused, without a booking, or for obsolete bookings. Startable and running
        // bookings register normally. Other bookings register only if client authentication is
        // required, and then bypass BLE readiness when the helper offers non-BLE functions.
        if (!mActivityIsRunning) {
            return
        }
        val booking: Booking = viewModel.bookingData.value?.data ?: return
        if (BookingHelper.isObsolete(this, booking)) {
            return
        }
        mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, booking)
        if (BookingHelper.isStartable(booking) || BookingHelper.isRunning(booking)) {
            registerVehicleConnectionHelper(booking, false)
        } else if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isClientAuthenticationRequired()) {
            registerVehicleConnectionHelper(booking, mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isOfferingNonBleFunctions())
        }
    }

    private fun registerVehicleConnectionHelper(booking: Booking?, isByPassingBleReadiness: Boolean) {
        // The helper is reloaded with the booking before registering. A token that needs renewal
        // is renewed silently right after registration.
        mVehicleConnectionHelper?.reloadFromBooking(booking)
        mVehicleConnectionHelper?.register(this, this, false, isByPassingBleReadiness)
        if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isRenewAccessTokenNeeded()) {
            requestToRenewAccessToken(true)
        }
    }

    private fun requestToRenewAccessToken(isSilent: Boolean) {
        if (isSilent) {
            renewAccessToken(true)
        } else if (!isFinishing && (mInvalidTokenDialog == null || !mInvalidTokenDialog!!.isShowing())) {
            val dialogBuilder = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            dialogBuilder.setTitle(getString(R.string.renew_token_dialog_title))
            dialogBuilder.setMessage(getString(R.string.renew_token_dialog_message))
            dialogBuilder.setPositiveButton(getString(R.string.renew_token_dialog_button), DialogInterface.OnClickListener { dialogInterface, i ->
                renewAccessToken(false)
                dialogInterface.dismiss()
            })
            dialogBuilder.setNegativeButton(getString(R.string.common_cancel), DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
            mInvalidTokenDialog = dialogBuilder.create()
            mInvalidTokenDialog?.show()
        }
    }

    /**
     * Needs a booking with an id. On success, the new booking is published on the main looper, the
     * helper is registered again, the booking is saved offline, and a note is shown unless the
     * renewal was silent.
     */
    private fun renewAccessToken(isSilent: Boolean) {
        val data = viewModel.bookingData.value?.data ?: return
        val id = data.id ?: return
        mVehicleConnectionHelper?.renewAccessToken(id, object : VehicleConnectionHelper.RenewAccessTokenListener {
            override fun onSuccess(booking: Booking) {
                Handler(Looper.getMainLooper()).post(Runnable { viewModel.initIntentData(booking, false) })
                reRegisterVehicleConnectionHelper()
                BookingHelper.updateOfflineBooking(this@BookingDetailsActivity, booking)
                if (!isSilent) {
                    AcknowledgementHelper.showAcknowledgement(this@BookingDetailsActivity, getString(R.string.renew_token_success_text), 3000, AcknowledgementHelper.EnumAlertContext.SUCCESS)
                }
                log("Access token got renewed.")
            }

            override fun onFailure(error: Callback.Error) {
                val helper = mVehicleConnectionHelper
                // Failures are ignored once the helper no longer reports an expired token or
                // required authentication. Otherwise NO_CONNECTION offers the renewal dialog, and
                // NOT_AUTHENTICATED while disconnected points to customer support.
                if (helper == null || !(helper.isAccessTokenExpired() || helper.isClientAuthenticationRequired())) {
                    return
                }
                if (error == Callback.Error.NO_CONNECTION) {
                    requestToRenewAccessToken(false)
                } else if (error == Callback.Error.NOT_AUTHENTICATED && mVehicleConnectionHelper != null && !mVehicleConnectionHelper!!.isConnected()) {
                    ErrorHelper.showCallCustomerSupportError(this@BookingDetailsActivity)
                }
                log("Renewing access token failed. $error")
            }
        })
    }

    /**
     * Unregisters now and registers again after 1000 ms through initializeVehicleConnectionHelper,
     * which then checks again that the activity is running and the booking is usable.
     */
    private fun reRegisterVehicleConnectionHelper() {
        removeCurrentConnectionListeners()
        Handler(Looper.getMainLooper()).postDelayed(Runnable { initializeVehicleConnectionHelper() }, 1000L)
    }

    private fun removeCurrentConnectionListeners() {
        mVehicleConnectionHelper?.unregister(this, this)
    }

    //<editor-fold desc="VehicleCallbacks">
    override fun onUpdateCarState(carState: CarState, lastCarState: CarState) {
        // Checks lastCarState, not carState. Central lock and immobilizer must both be UNLOCKED to
        // count as an open, and both LOCKED to count as the awaited close, after which
        // EndBookingActivity reopens as closed via BLE.
        viewModel.updateCarStateDependantRows(carState, lastCarState)
        if (mListenForOpenEvent && lastCarState.centralLock === EnumLockState.UNLOCKED && lastCarState.immobilizer === EnumLockState.UNLOCKED) {
            onBookingStarted(true)
        }
        if (mListenForCloseEvent && lastCarState.centralLock === EnumLockState.LOCKED && lastCarState.immobilizer === EnumLockState.LOCKED) {
            mListenForCloseEvent = false
            showEndBookingActivity(true, true)
        }
    }

    override fun onUpdateBikeLockBatteryState(lockBatteryState: Int) {
        // We do not care here at the BookingDetailsActivity.
    }

    override fun onCarConnectionChanged(connectionStatus: VehicleConnectionHelper.ConnectionStatus) {
        // The overlay fragment mirrors each Bluetooth state. On CONNECTED, a location replay may
        // be sent, and a pending start runs again.
        mConnectionProgressFragment?.switchBluetoothConnectionState(connectionStatus)
        if (connectionStatus === VehicleConnectionHelper.ConnectionStatus.CONNECTED && mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isClientOnlyLocationReadingRequired()) {
            sendGenericReplayState()
        }
        if (mShouldOpenOnConnect && connectionStatus === VehicleConnectionHelper.ConnectionStatus.CONNECTED) {
            startBooking()
        }
    }

    /**
     * Mirrors the bike lock state into the booking's central lock, then handles the open, close
     * and blocked-bolt or movement cases. Every call publishes the booking at the end, so the rows
     * follow the lock.
     */
    override fun onUpdateBikeLockState(bikeLockState: VehicleConnectionHelper.BikeLockState) {
        val booking: Booking = viewModel.bookingData.value?.data ?: return
        booking.carState?.centralLock = ReturnRequirementsHelper.getLockStateFromBikeLockState(bikeLockState)
        if (mListenForOpenEvent && bikeLockState === VehicleConnectionHelper.BikeLockState.UNLOCKED) {
            booking.carState?.updatedAt = Calendar.getInstance()
            onBookingStarted(true)
        }
        if (bikeLockState === VehicleConnectionHelper.BikeLockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT) {
            setStartBookingFailedState()
            ErrorHelper.onApiError(this, getString(R.string.movelo_communicator_open_blocked_bolt_error_message), true)
        }
        if (mListenForCloseEvent && bikeLockState === VehicleConnectionHelper.BikeLockState.LOCKED) {
            mListenForCloseEvent = false
            showEndBookingActivity(true, true)
        }
        if (bikeLockState === VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT) {
            setStartBookingFailedState()
            ErrorHelper.onApiError(this, getString(R.string.movelo_communicator_close_blocked_bolt_error_message), true)
        }
        if (bikeLockState === VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_MOVEMENT) {
            setStartBookingFailedState()
            ErrorHelper.onApiError(this, getString(R.string.movelo_communicator_close_movement_error_message), true)
        }
        viewModel.initIntentData(booking, false)
    }

    /**
     * Offers the token renewal dialog and fails the current start attempt.
     */
    override fun onClientAuthenticationError() {
        requestToRenewAccessToken(false)
        setStartBookingFailedState()
    }
    //</editor-fold>
    //</editor-fold>
    //<editor-fold desc="Ble failure handling methods">
    override fun onBleActionError(error: VehicleConnectionHelper.EnumBleActionError) {
        // Ignored while paused or without a booking. INTERNAL_ERROR cancels the watchdog and calls
        // its onFireReset; any other error fails the start and shows the error text. In both cases
        // mWatchDog is then cleared.
        val booking = viewModel.bookingData.value?.data ?: return
        if (!mActivityIsRunning) {
            return
        }
        if (error === VehicleConnectionHelper.EnumBleActionError.INTERNAL_ERROR) {
            mWatchDog?.cancel()
            mWatchDog?.onFireReset()
        } else {
            mWatchDog?.cancel()
            setStartBookingFailedState()
            AcknowledgementHelper.showAlertDialog(this, "", LanderelConnectionHelper.getErrorTextFromBleActionError(this, error, booking))
        }
        mWatchDog = null
    }

    /**
     * Each access builds a new watchdog. Its timeout is 10000 ms unless a helper exists, in which
     * case the helper's watchDogTimeout is used; when it fires, the start falls back to
     * startBookingRemote.
     */
    private val remoteSupportingWatchDog: WatchDog
        private get() {
            val watchDogTimeout = Ref.IntRef()
            watchDogTimeout.element = 1000 * 10
            if (mVehicleConnectionHelper != null) {
                watchDogTimeout.element = mVehicleConnectionHelper!!.watchDogTimeout
            }
            return object : WatchDog(watchDogTimeout.element) {
                override fun onReset() {
                    log("\uD83D\uDC36 Watchdog fired")
                    startBookingRemote()
                }
            }
        }
    private val clientOnlyWatchDog: WatchDog
        /**
         * Fires after 30000 ms without a BLE unlock. It reports no connection with the same retry
         * counting as remote failures, then fails the attempt.
         */
        private get() = object : WatchDog(30 * 1000) {
            override fun onReset() {
                log("\uD83D\uDC36 Watchdog fired")
                if (mNumberOfRetries >= 2) {
                    ErrorHelper.showNoConnectionPossibleError(this@BookingDetailsActivity, true)
                } else {
                    ErrorHelper.showNoConnectionPossibleError(this@BookingDetailsActivity, false)
                    mNumberOfRetries++
                }
                setStartBookingFailedState()
            }
        }

    /**
     * Show or hide the damage handler button based on the booking's feature advertisements.
     *
     * @param booking The booking which is currently opened
     */
    private fun updateDamageHandler(booking: Booking?) {
        // Tells the overlay fragment whether to offer damage assessment. Before the fragment
        // exists, the call has no effect.
        val canFeatureBeShown: Boolean = damageHandlerHelper.featureAdvertiseDamageAssessment(this, booking)
        mConnectionProgressFragment?.setDamageProtocolSupported(canFeatureBeShown)
    }

    //</editor-fold>
    private fun log(message: String) {
        // Sends debug messages to the remote log, tagged with the class name and this instance's
        // hash code.
        RemoteLogHelper.log(Log.DEBUG, message, javaClass.getSimpleName(), hashCode())
    }

    /**
     * ARGUMENT_BOOKING is the key for the launch intent, the saved state and the end booking
     * result.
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
