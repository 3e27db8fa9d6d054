package de.torralix.fleetbutler.activities

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBinding
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.fragments.ConnectionProgressFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AppBarStateChangeListener
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.OnBoardCardsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.helper.SurveyHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler_sdk.models.Booking

/**
 * Shows one booking, with map, actions and row events, and reacts to vehicle connection results
 * and calendar download completion.
 */
@AndroidEntryPoint
class BookingDetailsActivity : BaseActivity(), BaseActivity.ConfirmationErrorListener,
    VehicleConnectionHelper.VehicleConnectionListener {

    private lateinit var binding: ActivityBookingDetailsBinding
    private var mActivityIsRunning = false

    private var mConnectionProgressFragment: ConnectionProgressFragment? = null
    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null

    private var appBarState: AppBarStateChangeListener.State? = null

    private val mCalendarEventDownloadReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivityIsRunning = true

        // The handlers registered here write to binding, so no result may be delivered to them
        // before binding is assigned below.
        observeViewModel()

        binding = ActivityBookingDetailsBinding.inflate(layoutInflater).apply {
            lifecycleOwner = this@BookingDetailsActivity
            viewModel = this@BookingDetailsActivity.viewModel
        }
        setContentView(binding.root)
        adjustBottomPadding(binding.bottomActionLayout, 8)

        binding.map.onCreate(savedInstanceState)

        PrintHelper.setTransparentStatusBar(window)

        binding.toolbar.setOnClickListener {
            // appBarState is null until the first offset callback, and null counts as not
            // collapsed, so early taps still open the vehicle location.
            if (appBarState != AppBarStateChangeListener.State.COLLAPSED)
                handleShowVehicleLocationEvent()
        }

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        binding.appBarLayout.addOnOffsetChangedListener(object: AppBarStateChangeListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout,
                state: State
            ) {
                // Keeps the latest app bar state for the toolbar click check above.
                appBarState = state
            }
        })

        // DOWNLOAD_COMPLETE comes from the system download manager in another process, so the
        // receiver must be exported to get it; ContextCompat requires an explicit export flag
        // here.
        ContextCompat.registerReceiver(
            this,
            mCalendarEventDownloadReceiver,
            IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"),
            ContextCompat.RECEIVER_EXPORTED
        )

        var passedBooking: Booking? = null
        var passedAllowBookingAgain = false
        // On first creation both values come from the launching intent. On recreation only the
        // booking is read back from the saved state, so the allow-again flag falls back to false.
        if (savedInstanceState == null) {
            passedBooking = intent.getParcelableExtra(ARGUMENT_BOOKING)
            passedAllowBookingAgain = intent.getBooleanExtra(ARGUMENT_ALLOW_BOOKING_AGAIN, false)
        } else {
            passedBooking = savedInstanceState.getParcelable(ARGUMENT_BOOKING)
        }

        // The survey is only triggered for a booking that is startable in the future, never for a
        // missing one.
        if (passedBooking != null && BookingHelper.isStartableInFuture(passedBooking)) {
            SurveyHelper.invokeEvent(this,
                SurveyHelper.EnumSurveyEvents.SHOW_SURVEY
            )
        }

        // A missing booking is replaced by an empty Booking, so the view model always gets a
        // non-null instance.
        viewModel.initIntentData(passedBooking ?: Booking(), passedAllowBookingAgain)

        updateDamageHandler(passedBooking)

        // show the connection progress overlay for the booking that is already loaded
        viewModel.bookingData.value?.data?.let { booking ->
            mConnectionProgressFragment = ConnectionProgressFragment.newInstance(
                connectionProgressListener,
                BookingHelper.isNoHardwareBooking(booking),
                booking.car?.vehicleUsageInstructionsUrl.isNullOrBlank().not()
            )?.also {
                // Replace rather than add, so the frame holds at most one overlay. If newInstance
                // returns null, no transaction is committed.
                supportFragmentManager.beginTransaction()
                    .replace(binding.connectionOverlayFrame.id, it).commit()
            }

            // This check runs only when bookingData already holds a booking. Without one, the end
            // booking screen is not opened from here.
            if (BookingHelper.isFinishing(this, booking.id)) {
                // booking is being finished: go straight to the end booking screen
                showEndBookingActivity(
                    true, false
                )
            }
        }

        binding.refreshLayout.setOnRefreshListener {
            viewModel.getBooking(false)
        }
    }

    private fun observeViewModel() {
        observe(viewModel.bookingData, ::handleGetBookingResults, errorsHandler)
        observe(viewModel.events, ::handleEvents)
        observe(viewModel.generalEvents, ::handleGeneralEvents)
    }

    /**
     * Loading turns the refresh spinner on; both Success and Failure turn it off, so it never
     * stays spinning after a result.
     */
    private fun handleGetBookingResults(remoteResource: RemoteResource<Booking>) {
        when (remoteResource) {
            is RemoteResource.Loading -> binding.refreshLayout.isRefreshing = true

            is RemoteResource.Success -> {
                binding.refreshLayout.isRefreshing = false
                handleMapLayout(remoteResource.data, viewModel.bookingLocationState)
                handleBookingActionLayout(remoteResource.data, viewModel.bookingActionState)
                // The helper is null until assigned, and until then the reload is skipped.
                mVehicleConnectionHelper?.reloadFromBooking(remoteResource.data)
                // The damage handler is refreshed with every successful result, not only with the
                // booking passed in at creation.
                updateDamageHandler(remoteResource.data)
            }

            is RemoteResource.Failure -> {
                binding.refreshLayout.isRefreshing = false
            }
        }
    }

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
                // Only the first booking action is used. A null list passes a null id, and a
                // non-null list must hold at least one entry.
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
                // Like PerformBookingAction, this reads only the first booking action, here its
                // name.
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
                // If the car is missing or its first card is null, the event ends here without
                // showing anything.
                val firstCard = CarHelper.getAllCards(eventContent.booking.car ?: return)[0]
                    ?: return
                showCardInformation(
                    eventContent.booking, firstCard
                )
            }

            is BookingRowsEvent.ShowNoFuelCardInformation -> {
                // Without a car the event is dropped; every other card argument is passed as null
                // or false.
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
                // Card slot events do nothing when the car or that slot is null.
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
                onRemoteOpenFailed(eventContent.error)
            }

            is BookingRowsEvent.BookingStarted -> {
                onRemoteOpenSuccess()
            }
        }
    }

    companion object {
        /**
         * This key is read both from the launching intent and from the saved instance state.
         */
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val ARGUMENT_ALLOW_BOOKING_AGAIN = "ARGUMENT_ALLOW_BOOKING_AGAIN"
    }
}
