package de.torralix.fleetbutler.activities

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import com.google.android.gms.maps.model.LatLng
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.BookingActionHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.DownloadHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.OnBoardCardsHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.viewmodels.BookingViewModel
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.BookingAction
import de.torralix.fleetbutler_sdk.models.BookingNotification
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.Location
import de.torralix.fleetbutler_sdk.models.RfidSlot
import java.io.Serializable
import java.util.Calendar

/**
 * Booking details screen. It reacts to vehicle connection events and confirmation errors and
 * launches the follow-up screens for a booking.
 */
@AndroidEntryPoint
class BookingDetailsActivity : BaseActivity(),
    VehicleConnectionHelper.VehicleConnectionListener,
    BaseActivity.ConfirmationErrorListener {
    // Activity Result Launchers
    private lateinit var chooseTimeRangeModalActivityResultLauncher: ActivityResultLauncher<Intent>

    private lateinit var imageCaptureActivityResultLauncher: ActivityResultLauncher<Intent>

    private lateinit var confirmPurchaseActivityResultLauncher: ActivityResultLauncher<Intent>

    private lateinit var driversLogsActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Checked only when extending a booking, so while it is set, extension requests are ignored.
     */
    private var isBookingInteractionsLocked = false

    private var mCalendarEventFileName: String? = null
    /**
     * 0 until a calendar download has been started.
     */
    private var mDownloadReference: Long = 0

    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null

    /**
     * Last device location read. It is null until a read succeeds, and a successful read that
     * yields null sets it back to null.
     */
    private var mDeviceLocation: Location? = null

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
                // Progress is always dismissed, but a success dialog appears only for non-blank
                // text.
                if (!successResultText.isNullOrBlank()) {
                    successMaterialDialog = AcknowledgementHelper.showSuccessDialog(
                        this@BookingDetailsActivity, successResultText, null
                    )
                }
            }

            override fun onBookingActionHandlingFailed(errorText: String?) {
                // Close progress and show error
                dismissGlobalProgress()
                // A blank or null error text closes the progress without any message.
                if (!errorText.isNullOrBlank()) {
                    ErrorHelper.showError(this@BookingDetailsActivity, errorText)
                }
            }
        }
    }

    private fun readLocation() {
        // Failure and timeout leave the last stored device location unchanged.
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

    private fun sendGenericReplayState() {
        // Without loaded booking data nothing happens, and no location request is made.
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
                        if (mVehicleConnectionHelper != null && vehicle != null) {
                            val mDeviceData = remoteBooking.deviceData
                            val userDropoffLat = location?.lat
                            val userDropoffLng = location?.lng
                            val replayToken = mDeviceData?.replaySecret
                            log("\uD83D\uDD01 Trying to schedule a generic replay state...")
                            // The replay is scheduled even when the location came back null. It
                            // needs only a connection helper and a car, and its token may also be
                            // null.
                            mVehicleConnectionHelper?.genericReplayState(
                                remoteBooking.id, vehicle, replayToken, mDeviceLocation
                            )
                            // Update app internal location data
                            val parkingLatitude = userDropoffLat
                            val parkingLongitude = userDropoffLng
                            // The car's stored position is overwritten only when both coordinates
                            // are present. A null location leaves it unchanged, but the replay
                            // above is still sent.
                            if (parkingLatitude != null && parkingLongitude != null) {
                                remoteBooking.car?.location?.lat = parkingLatitude
                                remoteBooking.car?.location?.lng = parkingLongitude
                                // Pushes the booking with the changed coordinates back into the
                                // view model so screens that read its car location pick up the
                                // drop-off point.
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

    private fun handleShowVehicleLocationEvent(passedBooking: Booking? = null) {
        // safely run the block when data are fetched (if the Booking to work with is not specified by passing into function)
        val booking: Booking = if (passedBooking == null) {
            // With no booking passed in, this returns quietly while the booking data or its
            // payload is still missing.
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
                // Any other location state opens no map at all.
                return
            }
        }

        showLocationOnGoogleMaps(latLng)
    }
    
    private fun showLocationOnGoogleMaps(latLng: LatLng?) {
        MapHelper.openGoogleMapsIntent(
            this,
            latLng,
            getString(R.string.location_kind_last_known)
        )
    }

    private fun handleExtendBookingEvent(booking: Booking, untilClicked: Boolean) {
        // The lock is checked before extendability, so a locked screen never opens the picker,
        // even for an extendable booking.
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
        // A running booking asks the picker to disable its "from" part, and the default mode
        // follows whichever end was tapped.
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
        // A missing private flag is sent as false.
        intent.putExtra(
            "ARGUMENT_IS_PRIVATE", booking.isPrivate ?: false
        )
        intent.putExtra(
            "ARGUMENT_LATEST_PRICING", booking.pricing as Parcelable?
        )
        // REORDER_TO_FRONT brings an existing picker instance forward instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        chooseTimeRangeModalActivityResultLauncher.launch(intent)
        // The transition override comes after the launch so it applies to that start.
        this@BookingDetailsActivity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun showAllNotifications(bookingNotifications: List<BookingNotification?>?) {
        if (bookingNotifications == null) {
            return
        }

        val intent = Intent(this, BookingNotificationsActivity::class.java)
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied into one.
        intent.putParcelableArrayListExtra(
            "ARGUMENT_BOOKING_NOTIFICATIONS",
            ArrayList(bookingNotifications)
        )
        startActivity(intent)
        this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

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

    private fun performBookingAction(actionId: Int?) {
        // A null action id does nothing. Otherwise the id is passed on as a string.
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
        // Copied into an ArrayList for the same reason as the notifications list.
        intent.putParcelableArrayListExtra(
            "ARGUMENT_BOOKING_ACTIONS",
            ArrayList(bookingActions)
        )
        startActivity(intent)
        this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showSwitchBooking(booking: Booking, car: Car) {
        // Connection listeners are removed before the purchase screen takes over.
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
        // The takeover runs from the current moment to the old booking's end.
        intent.putExtra(
            "ARGUMENT_FROM", Calendar.getInstance() as Serializable
        )
        intent.putExtra(
            "ARGUMENT_UNTIL", booking.until
        )
        // The booking's private flag is inverted here, so a missing flag is sent as true.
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
        // Current epoch milliseconds make each name distinct, giving
        // "CALENDAR_<millis>_EVENT.ics".
        mCalendarEventFileName = "CALENDAR_" + Calendar.getInstance().timeInMillis + "_EVENT.ics"
        val mPotentialDownloadReference = DownloadHelper.downloadFile(
            this, booking.calendarUrl,
            mCalendarEventFileName, true
        )
        // When no download is started, the previous reference is kept, which is 0 before the first
        // one.
        if (mPotentialDownloadReference != null) {
            mDownloadReference = mPotentialDownloadReference
        }
    }

    private fun showOnboardCardsSelectionView(booking: Booking) {
        val car = booking.car ?: return
        val allCards: List<RfidSlot> = CarHelper.getAllCards(car)

        // The connected flag is false whenever no connection helper exists. Card actions also
        // receive whether the booking is RUNNING.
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

    private fun showCardInformation(booking: Booking, cardInformation: RfidSlot?) {
        val car = booking.car ?: return

        // Same connected and running flags as in the card selection view, here for a single card,
        // which may be null.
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

    private fun showAllReturnAreas(booking: Booking) {
        // The list screen opens only when return areas exist.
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
        // Only the first return area is used, and a null area list returns without navigating.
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
        // When neither coordinate pair is complete, no navigation starts.
        if (latitude != null && longitude != null) {
            MapHelper.navigateWithGoogleMaps(this, LatLng(latitude, longitude), false)
        }
    }

    private fun showDriversLogs(booking: Booking) {
        val intent = Intent(this, DriversLogsActivity::class.java)
        intent.putExtra("ARGUMENT_BOOKING", booking as Parcelable)
        driversLogsActivityResultLauncher.launch(intent)
        this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showAllVehicleFeatures(booking: Booking) {
        // The features screen opens only when the car has a feature list. The ArrayList copy makes
        // the extra Serializable.
        booking.car?.carFeatures?.let { carFeatures ->
            val intent = Intent(this, CarFeaturesActivity::class.java)
            intent.putExtra(
                "ARGUMENT_CAR_FEATURES",
                ArrayList(carFeatures)
            )
            startActivity(intent)
            this.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    private fun showLegaDocuments(booking: Booking) {
        // Legal documents and insurances are merged into one attachment list for the documents
        // screen.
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
}
