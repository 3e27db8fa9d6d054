/*
 * Builds the row list for one booking's detail screen and runs that booking's remote actions. A
 * Booking arrives through initIntentData. createViewData turns it into an ordered list of
 * ItemViewModel rows, and bookingPrivate holds the booking itself, wrapped in a RemoteResource.
 * Remote calls set a Loading state that still carries the current booking, then collect a
 * DataRepository flow. On success they hand the new booking to updateInternalBooking, which
 * rebuilds every row. Rows never act on their own: their click lambdas post BookingRowsEvent
 * values for the screen to handle. createViewData also sets bookingLocationState and
 * bookingActionState, so those fields always describe the booking rendered last.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.FAQOverviewActivity
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.ResourceProvider
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.BookingHelper.isActive
import de.torralix.fleetbutler.helper.BookingHelper.isCancellable
import de.torralix.fleetbutler.helper.BookingHelper.isClassVehicle
import de.torralix.fleetbutler.helper.BookingHelper.isFinished
import de.torralix.fleetbutler.helper.BookingHelper.isNoHardwareBooking
import de.torralix.fleetbutler.helper.BookingHelper.isNotYetStarted
import de.torralix.fleetbutler.helper.BookingHelper.isRunning
import de.torralix.fleetbutler.helper.BookingHelper.isStartable
import de.torralix.fleetbutler.helper.BookingHelper.supportsIntermediateLockUnlock
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DrivenDistanceStateVehicleDataViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.FuelStateVehicleDataActionViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.HeaderViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.MessageViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleFeaturesHighlightsViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.LongTextViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleTextViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SpaceViewModel
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.Coupon
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.EnumDamageManagementAdapterTypes
import de.torralix.fleetbutler_sdk.models.EnumInsuranceKind
import de.torralix.fleetbutler_sdk.models.EnumLocationKind
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState
import de.torralix.fleetbutler_sdk.models.EnumOnOffState
import de.torralix.fleetbutler_sdk.models.EnumRfidSlotKind
import de.torralix.fleetbutler_sdk.models.Location
import de.torralix.fleetbutler_sdk.models.PricingSlot
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Every string, drawable and color the rows show is fetched through resourceProvider, and every
 * network call goes through dataRepository. dataRepository and the two event LiveData fields are
 * internal rather than private, so code elsewhere in the module can reach them.
 */
class BookingViewModel @Inject constructor(
    internal val dataRepository: DataRepository,
    private val resourceProvider: ResourceProvider
) :
    ViewModel() {

    //region General
    enum class EnumBookingActionState {STARTABLE, STARTABLE_NO_HARDWARE, STARTABLE_IN_FUTURE, RUNNING, RUNNING_INTERMEDIATE, BOOK_AGAIN, NO_ACTION}
    /**
     * Chosen by createBookingLocationState. NO_LOCATION covers both finished bookings and cars
     * that have no location object. The other three values select which location row
     * createBookingLocationViewModel builds.
     */
    enum class EnumBookingLocationState {CURRENT_LOCATION, PARKING_AREA, NOT_AVAILABLE_LOCATION, NO_LOCATION}
    /**
     * Set only in initIntentData and read only by createBookingActionState. While it is false,
     * BOOK_AGAIN is never chosen, even for finished bookings that support booking again.
     */
    private var isBookAgainPossible = false
    /**
     * Loading and Failure values built in this class carry the last known booking as data. Callers
     * can therefore read bookingPrivate.value?.data during a request or after a refused one.
     */
    private val bookingPrivate =  MutableLiveData<RemoteResource<Booking>>()
    val bookingData: LiveData<RemoteResource<Booking>> get() = bookingPrivate
    /**
     * Starts as an empty list and is always replaced as a whole list. The one exception is
     * updateCarStateDependantRows, which changes two row objects inside the current list in place.
     */
    private val viewDataPrivate = MutableLiveData<List<ItemViewModel>>(emptyList())
    val viewData: LiveData<List<ItemViewModel>> get() = viewDataPrivate
    /**
     * Holds only the fuel and distance rows that updateCarStateDependantRows reused from viewData
     * after calling their updateUI. Those rows can be refreshed without a new viewData list.
     */
    private val carStateViewDataPrivate = MutableLiveData<List<ItemViewModel>>(emptyList())
    val carStateViewData: LiveData<List<ItemViewModel>> get() = carStateViewDataPrivate
    /**
     * Row clicks post a new Event here with postValue. Several posts made before the main thread
     * runs are delivered to observers as the last one only, as LiveData.postValue does.
     */
    internal val eventsPrivate = MutableLiveData<Event<BookingRowsEvent>>()
    val events: LiveData<Event<BookingRowsEvent>> get() = eventsPrivate
    internal val generalEventsPrivate = MutableLiveData<Event<GeneralEvent>>()
    val generalEvents: LiveData<Event<GeneralEvent>> get() = generalEventsPrivate
    /**
     * Public and overwritten at the end of every createViewData call. Its value therefore lags
     * behind bookingData whenever updateInternalBooking's posted booking has not yet been
     * delivered.
     */
    var bookingActionState = EnumBookingActionState.NO_ACTION
    var bookingLocationState = EnumBookingLocationState.NO_LOCATION
    /**
     * Starts at construction time, so isRemoteUpdateAllowed passes on any later check until
     * lockRemoteUpdates moves this instant one minute ahead.
     */
    private var doNotUpdateBookingBefore = Calendar.getInstance()


    /**
     * isBookAgainPossible has to be set before createViewData runs, because
     * createBookingActionState reads it during that call. The rows are published before the
     * booking, so a bookingData observer already finds viewData filled. Both setValue calls must
     * run on the main thread.
     */
    fun initIntentData(booking: Booking, isBookAgainPossible: Boolean){
        this.isBookAgainPossible = isBookAgainPossible
        viewDataPrivate.value = createViewData(booking)
        bookingPrivate.value = RemoteResource.Success(booking)
    }

    /**
     * Update only those rows of the view, where car state data (fuel and distance driven)
     * is shown.
     */
    fun updateCarStateDependantRows(carState: CarState, lastCarState: CarState){
        // A lastCarState without updatedAt makes the whole call a no-op. Nothing is published and
        // the booking's carState is left untouched.
        if(lastCarState.updatedAt != null) {
            // If no booking has been loaded yet, nothing happens.
            bookingPrivate.value?.data?.let { booking ->
                val oldFuel = booking.carState?.fuel
                val newFuel = carState.fuel
                val oldMileage = booking.carState?.mileage
                val newMileage = carState.mileage
                // booking.carState becomes an object built from carState's JSON. Its updatedAt is
                // then taken from lastCarState, not from carState.
                booking.carState = CarState.fromJSON(carState.toJSON())
                booking.carState?.updatedAt = lastCarState.updatedAt
                // The car's location is written only when the new lat and the new lng both differ
                // from the stored ones. For example, a new lat with an unchanged lng leaves both
                // coordinates as they were.
                carState.location?.lat?.let { newLat ->
                    if(newLat != booking.car?.location?.lat){
                        carState.location?.lng?.let { newLng ->
                            if(newLng != booking.car?.location?.lng){
                                booking.car?.location?.lat = newLat
                                booking.car?.location?.lng = newLng
                            }
                        }
                    }
                }
                // The booking is republished even when fuel and mileage are unchanged, so
                // observers see the new carState and any moved location.
                bookingPrivate.value = RemoteResource.Success(booking)
                // Rows are touched only if fuel or mileage changed. Updated location or updatedAt
                // alone never refresh a row here.
                if(oldFuel != newFuel || oldMileage != newMileage){
                    val newCarStateViewItems = ArrayList<ItemViewModel>()
                    // If the current list has no fuel row (for instance it was built while
                    // isActive was false), the whole list is rebuilt from the mutated booking. The
                    // method then returns without posting carStateViewData.
                    val carStateFuelViewModel = viewDataPrivate.value?.filterIsInstance<FuelStateVehicleDataActionViewModel>()?.firstOrNull()
                        ?: kotlin.run {
                            viewDataPrivate.value = createViewData(booking)
                            return
                        }
                    // Because the existing row is passed in, createFuelInfoViewModel updates it in
                    // place and returns that same instance. If it returns null (booking not active
                    // or car.fuel null), nothing is added for fuel.
                    createFuelInfoViewModel(booking, carStateFuelViewModel)?.let { newCarStateViewItems.add(it) }

                    // By the time this fallback can run, the fuel row has already been updated in
                    // place. The rebuild that follows replaces it anyway.
                    val carStateMileageViewModel = viewDataPrivate.value?.filterIsInstance<DrivenDistanceStateVehicleDataViewModel>()?.firstOrNull()
                        ?: kotlin.run {
                            viewDataPrivate.value = createViewData(booking)
                            return
                        }
                    // As with fuel, the existing distance row is updated in place. It is added
                    // only when a mileage and a formatted distance exist.
                    createBookingDistanceDrivenViewModel(booking, carStateMileageViewModel)?.let {
                        newCarStateViewItems.add(it)
                    }
                    // postValue is used here while bookingPrivate above used setValue. The booking
                    // is therefore set immediately, and the row list reaches observers on a later
                    // main-thread pass.
                    carStateViewDataPrivate.postValue(newCarStateViewItems)
                }
            }
        }
    }

    /**
     * force skips the one-minute lock set by lockRemoteUpdates. Without force, a refresh is
     * allowed only after that lock has run out or when isClassVehicle(booking) is true.
     */
    fun getBooking(force: Boolean = false){
        val booking = bookingPrivate.value?.data
        // The booking already held is what the repository refreshes. A refresh can therefore only
        // follow initIntentData or an earlier successful load.
        if(booking != null && (force || isRemoteUpdateAllowed())) {
            viewModelScope.launch {
                // Loading keeps the current booking as data, so the screen can go on showing it
                // during the request.
                bookingPrivate.value = RemoteResource.Loading(data = booking)
                dataRepository.getBooking(booking).collect { resource ->
                    val updatedBooking = resource.data
                    // Only a Success that carries a booking rebuilds the rows. Loading, Failure
                    // and a data-less Success are published exactly as the flow emitted them.
                    if (resource is RemoteResource.Success && updatedBooking != null) {
                        updateInternalBooking(updatedBooking)
                    } else {
                        bookingPrivate.value = resource
                    }
                }
            }
        }else {
            // Reached when no booking is held or the lock is active. A Failure with an all-null
            // error wrapper is published, keeping whatever booking was held. For example, a plain
            // getBooking() within a minute of lockRemoteUpdates ends here.
            bookingPrivate.value = RemoteResource.Failure(data = booking, error = RemoteErrorWrapper(null, null))
        }
    }

    fun updateBookingTime(from: Calendar?, until: Calendar?) {
        // Both ends are required. If either is null, no request is made and no state changes.
        if(from == null || until == null) return
        viewModelScope.launch {
            // The booking is read inside the coroutine, so it is the one held when the coroutine
            // starts. It is also what a refused change falls back to below.
            val booking = bookingPrivate.value?.data ?: return@launch
            val bookingId = booking.id ?: return@launch
            bookingPrivate.value = RemoteResource.Loading(bookingPrivate.value?.data)
            // Only from and until are sent. For the same call with isPrivate, see the switch-mode
            // row in createSwitchBookingModeViewModel.
            val params = Api.ParamsForUpdateBookingBuilder().setFrom(from).setUntil(until)
            dataRepository.updateBooking(bookingId, params).collect { resource ->
                val updatedBooking = resource.data
                // A successful update rebuilds every row from the server's booking through
                // updateInternalBooking.
                if (resource is RemoteResource.Success && updatedBooking != null) {
                    updateInternalBooking(updatedBooking)
                } else if (resource is RemoteResource.Failure) {
                    // A refused change keeps the booking shown, as a refused cancellation does.
                    bookingPrivate.value = RemoteResource.Failure(data = booking, error = resource.remoteError ?: RemoteErrorWrapper(null, null))
                } else {
                    // Reached for Loading emissions and for a Success without a booking, which are
                    // published as emitted.
                    bookingPrivate.value = resource
                }
            }
        }
    }

    /**
     * isConfirmed is passed to the server through setConfirmation. Without a held booking or
     * booking id, the method does nothing.
     */
    fun cancelBooking(isConfirmed: Boolean){
        bookingPrivate.value?.data?.let { booking ->
            booking.id?.let { bookingId ->
                viewModelScope.launch {
                    // The Loading state is built from bookingPrivate's current data, which at this
                    // point is the same booking captured above.
                    bookingPrivate.value = RemoteResource.Loading(bookingPrivate.value?.data)
                    val params = Api.ParamsForCancelBookingBuilder().setConfirmation(isConfirmed)
                    // On success the booking is fetched again with force, because the cancel
                    // response itself is not used as the new booking. A failure keeps the booking
                    // from before the call and passes the server error on (a confirmation error
                    // asks again). Loading states from the flow are ignored.
                    dataRepository.cancelBooking(bookingId, params).collect { resource ->
                        when (resource) {
                            is RemoteResource.Success -> getBooking(true)
                            is RemoteResource.Failure -> bookingPrivate.value = RemoteResource.Failure(data = booking, error = resource.remoteError ?: RemoteErrorWrapper(null, null))
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * The client location, near-vehicle state and mileage are passed to the request as given. Any
     * of them may be null.
     */
    fun startBooking(clientLocation: Location?, nearVehicleState: EnumNearVehicleState?, currentMileage: Float?){
        bookingPrivate.value?.data?.let { booking ->
            booking.id?.let { bookingId ->
                viewModelScope.launch {
                    // Loading carries the booking captured before the coroutine started.
                    bookingPrivate.value = RemoteResource.Loading(booking)
                    val params = Api.ParamsForBookingStartBuilder()
                        .setLocation(clientLocation)
                        .setNearVehicleState(nearVehicleState)
                        .setMileage(currentMileage)
                    dataRepository.startBooking(bookingId, params).collect { resource ->
                        val updatedBooking = resource.data
                        if (resource is RemoteResource.Success && updatedBooking != null) {
                            // Rows and booking are posted before the BookingStarted event. All
                            // three use postValue, so they reach observers on the main thread in
                            // this order.
                            updateInternalBooking(updatedBooking)
                            eventsPrivate.postValue(Event(BookingRowsEvent.BookingStarted))
                        } else {
                            // Every non-success emission is published, Loading included. A
                            // start-failed event follows only when the emission carries a
                            // remoteError.
                            bookingPrivate.value = resource
                            resource.remoteError?.let { eventsPrivate.postValue(Event(BookingRowsEvent.BookingStartFailed(it))) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the lock to one minute from now. For example, a call at 10:00:00 makes plain
     * getBooking calls fail until after 10:01:00, unless the vehicle counts as a class vehicle.
     */
    fun lockRemoteUpdates(){
        doNotUpdateBookingBefore = Calendar.getInstance()
        doNotUpdateBookingBefore.add(Calendar.MINUTE, 1)
    }

    private fun isRemoteUpdateAllowed(): Boolean{
        val booking = bookingData.value?.data
        // Both Calendar values come from Calendar.getInstance(), so the comparison is between
        // wall-clock instants. A class vehicle ignores the lock entirely.
        return Calendar.getInstance().after(doNotUpdateBookingBefore) || isClassVehicle(booking)
    }

    /**
     * Builds the rows on the calling thread, then posts the rows and the booking as Success. Since
     * both use postValue, this may be called from any thread.
     */
    internal fun updateInternalBooking(updatedBooking: Booking){
        viewDataPrivate.postValue(createViewData(updatedBooking))
        bookingPrivate.postValue(RemoteResource.Success(updatedBooking))
    }
    //endregion

    // region Views
    private fun createViewData(booking: Booking): List<ItemViewModel> {
        // General booking info
        bookingLocationState = createBookingLocationState(booking)
        // Rows are appended in a fixed top-to-bottom order. Each builder returns null (or a null
        // list) when its row does not apply, so a booking in a given state shows only the rows
        // that state allows. bookingLocationState is set before any row is built, although
        // createBookingLocationViewModel computes the state again itself.
        val bookingItems = ArrayList<ItemViewModel>()
        // The header with the car's label and license is the only row every list has at index 0.
        // updateCarStateDependantRows looks rows up by type rather than by position.
        val headerViewModel = HeaderViewModel(booking.car?.label, booking.car?.license)
        bookingItems.add(headerViewModel)

        // Description
        createDescriptionViewModel(booking)?.let { bookingItems.add(it) }
        // DateTimeRange
        createDateTimeRangeViewModel(booking)?.let { bookingItems.add(it) }
        // Message (etc. cancelled)
        createMessageViewModel(booking)?.let { bookingItems.add(it) }
        // Booking Notifications
        createBookingNotificationsViewModel(booking)?.let { bookingItems.add(it) }
        // Booking actions specific to this team
        createBookingActionViewModel(booking)?.let { bookingItems.add(it) }
        // Adjust time
        createBookingAdjustTimeViewModel(booking)?.let { bookingItems.add(it) }
        // Switch booking mode
        createSwitchBookingModeViewModel(booking)?.let { bookingItems.add(it) }
        // Report damage
        createReportDamageViewModel(booking)?.let { bookingItems.add(it) }
        // Report cleanliness
        createReportCleanlinessViewModel(booking)?.let { bookingItems.add(it) }
        // saveToCalendar
        createSaveToCalendarViewModel(booking)?.let { bookingItems.add(it) }
        // Fuel card info
        createFuelInfoViewModel(booking)?.let { bookingItems.add(it) }
        // Location (pickup)
        createBookingStartLocationViewModel(booking)?.let { bookingItems.add(it) }
        // Location (return)
        createBookingEndLocationViewModel(booking)?.let { bookingItems.add(it) }
        // Distance driven
        createBookingDistanceDrivenViewModel(booking)?.let { bookingItems.add(it) }
        // Location (current or parking or greyed out)
        createBookingLocationViewModel(booking)?.let { bookingItems.add(it) }
        // Location where vehicle should get returned
        createBookingReturnAreaRequirementsViewModel(booking)?.let { bookingItems.add(it) }
        // Description text (pick up)
        createBookingPickupDescriptionViewModel(booking)?.let { bookingItems.add(it) }
        // Description text (return)
        createBookingReturnDescriptionViewModel(booking)?.let { bookingItems.add(it) }
        // Driver's logs
        createBookingDriversLogViewModel(booking)?.let { bookingItems.add(it) }
        // About Booking section
        createBookingDetailsSection(booking)?.forEach { bookingItems.add(it) }
        // Booked Extras
        createBookingBookedExtrasSection(booking)?.forEach { bookingItems.add(it) }
        // Booking Costs section
        createBookingRunningCostsSection(booking)?.forEach { bookingItems.add(it) }
        // Booking Pricing section
        createBookingFinalCostsSection(booking)?.forEach { bookingItems.add(it) }
        // Vehicle section
        createVehicleInfoSection(booking)?.forEach { bookingItems.add(it) }
        // Problem report (during booking)
        createProblemReportViewModel(booking)?.let { bookingItems.add(it) }
        // Help Center + Faq + instructions
        createHelpSectionViewModel(booking).forEach { bookingItems.add(it) }
        // Cancel booking
        createCancelBookingViewModel(booking)?.forEach { bookingItems.add(it) }

        // Set after the rows exist, so observers reading bookingActionState after a viewData
        // update see the state for that same booking. Calling createViewData from any path,
        // including the fallbacks in updateCarStateDependantRows, changes this field.
        bookingActionState = createBookingActionState(booking)
        // The returned list is a new ArrayList each time, so observers always receive a fresh list
        // reference.
        return bookingItems
    }

    private fun createDescriptionViewModel(booking: Booking): EllipsizedTextViewModel? {
        // No description row while isStartable(booking) is true. A car with no description gives
        // no row either.
        if(BookingHelper.isStartable(booking)) return null
        val longText = booking.car?.description ?: return null
        val vehicleLabel = booking.car?.label ?: ""
        // The row gets the full description. Its click posts a dialog event with the car label, or
        // an empty label when the car has none.
        return EllipsizedTextViewModel(longText, null) {
            eventsPrivate.postValue(Event(BookingRowsEvent.ShowMoreTextDialog(booking, vehicleLabel, longText)))
        }
    }

    private fun createDateTimeRangeViewModel(booking: Booking): DateTimeRangeViewModel? {
        val isActive = isActive(booking)
        // The returns inside the argument list leave the method with null before the row is
        // constructed if either from or until is missing. The click forwards the row's own
        // isExtension flag to ExtendBooking.
        return DateTimeRangeViewModel(booking.from ?: return null, booking.until ?: return null, isActive){ isExtension ->
            eventsPrivate.postValue(Event(BookingRowsEvent.ExtendBooking(booking, isExtension)))
        }
    }

    private fun createMessageViewModel(booking: Booking): MessageViewModel? {
        val isActive = isActive(booking)
        // Status messages appear only when isActive is false. After that only EXPIRED, CANCELLED,
        // NEEDS_APPROVAL and FINISHED produce a row.
        if(isActive) { return null }
        return when (booking.state) {
            EnumBookingState.EXPIRED -> {
                MessageViewModel(resourceProvider.getString(R.string.booking_state_expired), resourceProvider.vehicleIsNowAvailableStatusMessage(booking.car?.vehicleType))
            }
            EnumBookingState.CANCELLED -> {
                MessageViewModel(resourceProvider.getString(R.string.booking_state_cancelled), resourceProvider.vehicleIsNowAvailableStatusMessage(booking.car?.vehicleType))
            }
            EnumBookingState.NEEDS_APPROVAL -> {
                // NEEDS_APPROVAL is the only listed state without the "vehicle is now available"
                // second line.
                MessageViewModel(resourceProvider.getString(R.string.booking_state_needs_approval), null)
            }
            EnumBookingState.FINISHED -> {
                MessageViewModel(resourceProvider.getString(R.string.booking_state_finished), resourceProvider.vehicleIsNowAvailableStatusMessage(booking.car?.vehicleType))
            }
            else -> {
                null
            }
        }
    }
    
    private fun createBookingNotificationsViewModel(booking: Booking): LongTextViewModel?{
        val notifications = booking.notifications ?: return null
        // An empty list, a null most-severe notification or one without a message gives no row.
        // The flag passed after the drawable is true only when there are at least two
        // notifications.
        if(notifications.size > 0){
            val mostSevereNotification = BookingHelper.getMostSevereNotification(notifications)
            return mostSevereNotification?.let {
                // Only the most severe message is shown. The click, however, asks for the full
                // list of notifications.
                LongTextViewModel(mostSevereNotification.message ?: return null, resourceProvider.getBookingNotificationDrawable(mostSevereNotification.severity), notifications.size > 1
                ) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowAllNotifications(booking)))
                }
            }
        }
        return null
    }

    private fun createBookingActionViewModel(booking: Booking): BoldActionRowViewModel?{
        // Needs isActive to be true and at least one booking action.
        if(!isActive(booking)) return null
        val bookingActions = booking.bookingActions ?: return null

        if(bookingActions.size == 0) return null
        // Two or more actions collapse into one generic row whose click opens the full list.
        if(bookingActions.size > 1){
            return BoldActionRowViewModel(
                BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
                resourceProvider.getString(R.string.booking_booking_actions_multiple_title)) { eventsPrivate.postValue(Event(BookingRowsEvent.ShowAllBookingActions(booking))) }
        }else{
            // A null first entry gives no row. With enforceQrCode true, the single action opens
            // the QR reader instead of being performed directly.
            val singleBookingAction = bookingActions[0] ?: return null
            if(singleBookingAction.enforceQrCode == true) {
                return BoldActionRowViewModel(
                    BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
                    singleBookingAction.name,
                    iconDrawableResource = R.drawable.ic_qr_code_scanner_24dp) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowQrCodeReader(booking)))
                }
            }
            return BoldActionRowViewModel(
                BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
                singleBookingAction.name) {
                eventsPrivate.postValue(Event(BookingRowsEvent.PerformBookingAction(booking)))
            }
        }
    }

    /**
     * Shown whenever isActive is true. Unlike the date-range row, it always asks ExtendBooking
     * with isExtension false.
     */
    private fun createBookingAdjustTimeViewModel(booking: Booking): BoldActionRowViewModel?{
        if(!isActive(booking)) return null
        return BoldActionRowViewModel(
            BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            resourceProvider.getString(R.string.booking_adjust_time_button),
            iconDrawableResource = R.drawable.ic_clock) { eventsPrivate.postValue(Event(BookingRowsEvent.ExtendBooking(booking, false))) }
    }

    private fun createSwitchBookingModeViewModel(booking: Booking): BoldActionRowViewModel?{
        // Shown only while running, for a car that allows both private and commercial bookings,
        // and when the device data reports support for changing the usage type. Any null among
        // these hides the row.
        if(!isRunning(booking)) return null
        if(booking.car?.privateBookingsAllowed != true || booking.car?.commercialBookingsAllowed != true) return null
        if(booking.deviceData?.supportsChangeBookingUsageType != true) return null
        return BoldActionRowViewModel(
            BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            resourceProvider.getString(R.string.booking_switch_mode_button),
            iconDrawableResource = R.drawable.ic_switch) {
            // The click handler captures the booking from when the rows were built. The new mode
            // is the opposite of that booking's isPrivate, so a null isPrivate switches to
            // private.
            viewModelScope.launch {
                val bookingId = booking.id ?: return@launch
                bookingPrivate.value = RemoteResource.Loading(booking)
                val params = Api.ParamsForUpdateBookingBuilder().setIsPrivate(booking.isPrivate != true)
                // Handled like updateBookingTime's response, except that a Failure is published as
                // emitted, without the captured booking as fallback data.
                dataRepository.updateBooking(bookingId, params).collect { resource ->
                    val updatedBooking = resource.data
                    if (resource is RemoteResource.Success && updatedBooking != null) {
                        updateInternalBooking(updatedBooking)
                    } else {
                        bookingPrivate.value = resource
                    }
                }
            }
        }
    }

    private fun createReportDamageViewModel(booking: Booking): BoldActionRowViewModel?{
        // Shown for bookings that are startable or running. It also needs a damage management
        // adapter whose type is present and is not NONE.
        if(!isStartable(booking) && !isRunning(booking)) return null
        if(booking.damageManagementAdapter?.type == null || booking.damageManagementAdapter?.type == EnumDamageManagementAdapterTypes.NONE ) return null
        return BoldActionRowViewModel(
            BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            resourceProvider.getString(R.string.booking_create_damage_button),
            iconDrawableResource = R.drawable.ic_damage_white_24dp) { eventsPrivate.postValue(Event(BookingRowsEvent.ShowReportDamage(booking))) }
    }

    private fun createReportCleanlinessViewModel(booking: Booking): BoldActionRowViewModel?{
        // Same state gate as the damage row, with no further condition.
        if(!isStartable(booking) && !isRunning(booking)) return null
        return BoldActionRowViewModel(
            BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            resourceProvider.getString(R.string.booking_rate_cleanliness_button),
            iconDrawableResource = R.drawable.ic_superclean_white_24dp) { eventsPrivate.postValue(Event(BookingRowsEvent.ShowCleanlinessReport(booking))) }
    }

    private fun createSaveToCalendarViewModel(booking: Booking): BoldActionRowViewModel?{
        // Shown whenever isActive is true.
        if(!isActive(booking)) return null
        return BoldActionRowViewModel(
            BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            resourceProvider.getString(R.string.booking_save_to_calendar_button),
            iconDrawableResource = R.drawable.ic_calendar_white_24dp) { eventsPrivate.postValue(Event(BookingRowsEvent.SaveBookingInCalendar(booking))) }
    }

    /**
     * Called in two ways. With currentViewModel null it builds a new row for createViewData. With
     * an existing row it calls updateUI on that row and returns the same instance, whose original
     * click handler stays in place. Both paths first require isActive and a non-null car.fuel.
     */
    private fun createFuelInfoViewModel(booking: Booking, currentViewModel: FuelStateVehicleDataActionViewModel? = null): FuelStateVehicleDataActionViewModel?{
        if(!isActive(booking)) return null
        if(booking.car?.fuel == null) return null
        // The level text falls back to an empty string when resourceProvider gives none. The car's
        // charging flag is passed so the text can differ while charging.
        val remainingFuel = resourceProvider.fuelLevel(booking.carState?.fuel, booking.car?.fuelType, isCharging = booking.car?.evCharging == EnumOnOffState.ON) ?: ""
        val fuelReturnRequirementText = resourceProvider.getFuelStatusTitle(booking.car?.fuelType)
        // With return requirements present, a charging requirement takes priority over a fuel
        // level. When neither is set, or there are no requirements, the second text is null.
        val fuelReturnLevelText = booking.returnRequirements?.let { returnRequirements ->
            val returnFuel = returnRequirements.fuel
            when {
                returnRequirements.mustBeCharging == true -> resourceProvider.getString(R.string.booking_charging_return_requirement_enforce_connected)
                returnFuel != null -> resourceProvider.getFuelReturnRequirementText(booking.car?.fuelType, returnFuel)
                else -> null
            }
        }
        // While the booking is RUNNING, the button shows the refuel title. In any other state it
        // shows the status-info title.
        val infoButtonTitle = if(booking.state == EnumBookingState.RUNNING) resourceProvider.getRefuelTitle(booking.car?.fuelType) else resourceProvider.getFuelStatusInfoButtonTitle(booking.car?.fuelType)
        // The trailing icon appears only when the car reports an included fuel or charge card.
        val trailingIcon = if(booking.car?.hasFuelChargeCard == true) resourceProvider.getIncludedFuelCardIcon(booking.car?.fuelType) else null
        val evIsCharging =  booking.car?.evCharging == EnumOnOffState.ON
        currentViewModel?.let { viewModel ->
            viewModel.updateUI(
                remainingFuel,
                null,
                fuelReturnRequirementText,
                fuelReturnLevelText,
                infoButtonTitle,
                resourceProvider.getFuelTypeDrawable(booking.car?.fuelType, darkVersion = false, isCharging = evIsCharging),
                trailingIcon)
            return viewModel
        }
        return FuelStateVehicleDataActionViewModel(
            remainingFuel,
            null,
            fuelReturnRequirementText,
            fuelReturnLevelText,
            infoButtonTitle,
            resourceProvider.getFuelTypeDrawable(booking.car?.fuelType, darkVersion = false, isCharging = evIsCharging),
            trailingIcon) {
            // Card selection if the vehicle has multiple fuel cards
            booking.car?.let { car ->
                if (CarHelper.getFuelCards(car).size > 1) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowOnboardCardsSelectionView(booking)))
                } else if (CarHelper.getFuelCards(car).size == 1) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowCardInformation(booking)))
                } else {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowNoFuelCardInformation(booking)))
                }
            }
        }
    }

    private fun createBookingStartLocationViewModel(booking: Booking): VehicleDataViewModel? {
        // Pickup location rows appear only when isFinished is true and the pickup location has a
        // non-blank name. The click handler is empty.
        if(!isFinished(booking.state)) return null
        val locationTitle = booking.pickupLocation?.name ?: return null
        if(locationTitle.isBlank()) return null
        return VehicleDataViewModel(locationTitle, resourceProvider.getString(R.string.booking_pickup_location_label), resourceProvider.getDrawable(R.drawable.ic_location_24dp)) {

        }
    }

    // same as start location, but for the return location
    private fun createBookingEndLocationViewModel(booking: Booking): VehicleDataViewModel? {
        // Same rule as the pickup row, using returnLocation.
        if(!isFinished(booking.state)) return null
        val locationTitle = booking.returnLocation?.name ?: return null
        if(locationTitle.isBlank()) return null
        return VehicleDataViewModel(locationTitle, resourceProvider.getString(R.string.booking_return_location_label), resourceProvider.getDrawable(R.drawable.ic_location_24dp)) {

        }
    }

    /**
     * Shown while running or when finished, and only with a current mileage in carState. Like the
     * fuel row, an existing row is updated in place and returned.
     */
    private fun createBookingDistanceDrivenViewModel(booking: Booking, currentViewModel: DrivenDistanceStateVehicleDataViewModel? = null): DrivenDistanceStateVehicleDataViewModel? {
        if(!isRunning(booking) && !isFinished(booking.state)) return null
        val currentMileage = booking.carState?.mileage ?: return null
        var driven = 0f
        booking.startMileage?.let{
            // Driven distance is current mileage minus start mileage, floored at 0. For example,
            // 12345.6 - 12300 gives 45.6, while a current reading below the start gives 0. Without
            // startMileage it stays 0.
            driven = max(currentMileage - it, 0f)
        }
        // For finished bookings the driven distance of the pricing is used, if available
        if(isFinished(booking.state)){
            // For a finished booking, pricing.km replaces the computed value when present. For
            // example, pricing.km 44 wins over the 45.6 above.
            driven = booking.pricing?.km ?: driven
        }
        // If resourceProvider cannot format the distance, no row is built or updated.
        val drivenString = resourceProvider.mileage(driven) ?: return null
        currentViewModel?.let { viewModel ->
            viewModel.updateUI(drivenString, resourceProvider.getString(R.string.booking_covered_track_label), resourceProvider.getDrawable(R.drawable.ic_distance_driven_white_24dp))
            return viewModel
        }
        return DrivenDistanceStateVehicleDataViewModel(drivenString, resourceProvider.getString(R.string.booking_covered_track_label), resourceProvider.getDrawable(R.drawable.ic_distance_driven_white_24dp)) {

        }
    }

    private fun createBookingLocationViewModel(booking: Booking): VehicleDataActionViewModel?{
        // Only while isNotYetStarted is true. The state is recomputed here instead of read from
        // bookingLocationState, and it comes out the same because both use the same booking.
        if(!isNotYetStarted(booking)) return null
        return when (createBookingLocationState(booking)) {
            EnumBookingLocationState.CURRENT_LOCATION -> createCurrentLocationViewModel(booking)
            EnumBookingLocationState.PARKING_AREA -> createParkingLocationViewModel(booking)
            EnumBookingLocationState.NOT_AVAILABLE_LOCATION -> createNotAvailableLocationViewModel(booking)
            else -> null
        }

    }

    /**
     * The map button title is set only when both navigational coordinates exist. With no title, no
     * button label is passed.
     */
    private fun createCurrentLocationViewModel(booking: Booking): VehicleDataActionViewModel{
        val locationTitle = resourceProvider.getString(R.string.create_booking_map_location_title)
        val infoText = getLocationString(booking)
        val additionalInfoText = resourceProvider.getString(R.string.create_booking_map_car_and_parking_additional_information)
        val buttonTitle = when(booking.car?.location?.navigationalLat != null && booking.car?.location?.navigationalLng != null){
            true -> resourceProvider.getString(R.string.booking_open_map_button)
            false -> null
        }
        return VehicleDataActionViewModel(locationTitle, null, infoText,
            additionalInfoText, buttonTitle,
            resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp)){
            eventsPrivate.postValue(Event(BookingRowsEvent.ShowVehicleLocation(booking)))
        }
    }

    /**
     * The parking explanation is dropped while running, and the button again depends on both
     * navigational coordinates.
     */
    private fun createParkingLocationViewModel(booking: Booking): VehicleDataActionViewModel{
        val locationTitle = resourceProvider.getString(R.string.common_parking_spot)
        val infoText = getLocationString(booking)
        val additionalInfoText = when(isRunning(booking)){
            true -> null
            false -> resourceProvider.getString(R.string.create_booking_map_parking_additional_info_text)
        }
        val buttonTitle = when(booking.car?.location?.navigationalLat != null && booking.car?.location?.navigationalLng != null){
            true -> resourceProvider.getString(R.string.booking_open_map_button)
            false -> null
        }
        return VehicleDataActionViewModel(locationTitle, null, infoText,
            additionalInfoText, buttonTitle,
            resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp)){
            eventsPrivate.postValue(Event(BookingRowsEvent.ShowVehicleLocation(booking)))
        }
    }

    /**
     * Builds multi-line text. An example is "Depot\n<address>\n<radius label>: 150m\n\n<parking
     * hint text>". A blank name is skipped, and the address then starts the text without a leading
     * newline.
     */
    private fun getLocationString(booking: Booking): String {
        val locationText = StringBuilder()
        booking.car?.location?.name?.let { name ->
            if (name.isNotBlank()) {
                locationText.append(name)
            }
        }
        // The address is appended for any location, even one whose name was blank or missing.
        booking.car?.location?.let {
            val preText = if (locationText.isNotEmpty()) "\n" else ""
            locationText.append(preText).append(PrintHelper.getAddressString(it))
        }
        booking.car?.location?.radius?.let { radius ->
            // The radius is only shown if the location has no polygon
            val polygon = booking.car?.location?.polygon
            // A non-empty polygon suppresses the radius line. Without one, the radius is rounded
            // to whole meters, so 150.4 prints as 150 and 150.5 as 151.
            if (!polygon.isNullOrEmpty()) return@let
            val radiusString = resourceProvider.getString(R.string.common_radius)
            locationText.append(String.format(Locale.getDefault(), "\n%s: %dm", radiusString, radius.roundToInt()))
        }
        booking.car?.currentParkingHint?.let { parkingHint ->
            if (parkingHint.isNotBlank()) {
                // The parking hint is set off by a blank line, unless it is the only text.
                locationText.append(if (locationText.isNotEmpty()) "\n\n" else "").append(resourceProvider.getString(R.string.end_booking_entered_parking_number_text, parkingHint))
            }
        }
        return locationText.toString()
    }

    /**
     * For locations that are neither current nor a parking area. The button title is null and the
     * click handler is empty.
     */
    private fun createNotAvailableLocationViewModel(booking: Booking): VehicleDataActionViewModel{
        val locationTitle = resourceProvider.getString(R.string.create_booking_map_location_title)
        val infoText = resourceProvider.getString(R.string.create_booking_unknown_location_title)
        val additionalInfoText = when(isRunning(booking)){
            true -> null
            false -> resourceProvider.getString(R.string.create_booking_map_grayed_out_additional_info_text)
        }
        return VehicleDataActionViewModel(locationTitle, null, infoText,
            additionalInfoText, null,
            resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp)){

        }
    }

    private fun createBookingReturnAreaRequirementsViewModel(booking: Booking): VehicleDataViewModel? {
        // Return-area rows appear only while running. Missing areas reach the elvis below and give
        // null, and an empty list also gives null.
        if(!isRunning(booking)) return null
        booking.returnRequirements?.areas?.let{ areas ->
            if(areas.size == 0) return null
            // A single area shows its center's name and address, and the click navigates to it.
            // Two or more areas show a summary row whose click lists them all.
            if(areas.size == 1){
                // only one return location is specified
                val locationDescription = StringBuilder()
                // The center may be null. It is still passed to getAddressString, and the name
                // line is simply skipped.
                val singleArea = areas[0].center
                // area title
                singleArea?.name?.let { areaName ->
                    locationDescription.append(areaName)
                }
                // area address
                locationDescription.append(if (locationDescription.isEmpty()) "" else "\n").append(PrintHelper.getAddressString(singleArea))
                return VehicleDataViewModel(resourceProvider.getString(R.string.booking_return_area_title),
                    locationDescription.toString(), resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp),
                    resourceProvider.getString(R.string.booking_navigate_to_station_location_button)) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.NavigateToReturnArea(booking)))
                }
            }else{
                // multiple return locations are specified
                return VehicleDataViewModel(null, resourceProvider.getString(R.string.booking_return_areas_title),
                    resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp), resourceProvider.getString(R.string.common_show)) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowAllReturnAreas(booking)))
                }
            }
        } ?: return null
    }

    private fun createBookingPickupDescriptionViewModel(booking: Booking): VehicleDataViewModel? {
        // The pickup description shows only while isActive is true and not running. The return
        // description below needs both running and active.
        if(isRunning(booking)) return null
        if(!isActive(booking)) return null
        booking.car?.location?.pickupDescription?.let {locationDescText ->
            return@createBookingPickupDescriptionViewModel VehicleDataViewModel(resourceProvider.getString(R.string.location_pickup_title),  locationDescText, resourceProvider.getDrawable(R.drawable.ic_info_outline_black_24dp), null,
                trailingIcon = if(CarHelper.isNoHardware(booking.car)) resourceProvider.getDrawable(R.drawable.ic_pickup_return_handover_symbol_24dp) else null) {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowPickupDescription(booking)))
            }
        } ?: return null
    }

    private fun createBookingReturnDescriptionViewModel(booking: Booking): VehicleDataViewModel? {
        // If the location has no return description, the elvis ends the method with null.
        if(!isRunning(booking)) return null
        if(!isActive(booking)) return null
        booking.car?.location?.returnDescription?.let {locationDescText ->
            return@createBookingReturnDescriptionViewModel VehicleDataViewModel(resourceProvider.getString(R.string.location_return_title),  locationDescText, resourceProvider.getDrawable(R.drawable.ic_info_outline_black_24dp), null,
                trailingIcon = if(CarHelper.isNoHardware(booking.car)) resourceProvider.getDrawable(R.drawable.ic_pickup_return_handover_symbol_24dp) else null) {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowReturnDescription(booking)))
            }
        } ?: return null
    }

    private fun createBookingDriversLogViewModel(booking: Booking): SimpleActionViewModel? {
        // Hidden for cancelled and not-yet-started bookings and when the driver's log is not
        // active. The trailing count shows only when it is non-zero, so null and 0 both hide it.
        if(booking.state == EnumBookingState.CANCELLED || booking.state == EnumBookingState.NOT_YET_STARTED) return null
        if(booking.driversLogActive != true) return null
        val trailingTitle: String? = booking.incompleteDriversLogCount?.let{ if(it != 0) it.toString() else null }
        return SimpleActionViewModel(resourceProvider.getString(R.string.booking_drivers_logs_title),
            trailingTitle, resourceProvider.getDrawable(R.drawable.ic_drivers_log_white_24dp), resourceProvider.getString(R.string.common_edit)) {
            eventsPrivate.postValue(Event(BookingRowsEvent.ShowDriversLogs(booking)))
        }
    }

    private fun createBookingDetailsSection(booking: Booking): List<ItemViewModel>? {
        // The section appears when at least one of cost center and customer reference is set. Each
        // present value becomes one "label: value" line under the header.
        if(booking.costCenter == null && booking.customerReference == null) return null
        val aboutBookingSectionList = mutableListOf<ItemViewModel>()
        aboutBookingSectionList.add(SpaceViewModel())
        aboutBookingSectionList.add(HeaderViewModel(resourceProvider.getString(R.string.booking_about_booking_section_title)))
        // Cost center
        booking.costCenter?.let { costCenter ->
            val costCenterString = String.format(Locale.getDefault(), "%s: %s", resourceProvider.getString(R.string.booking_cost_center_label), costCenter.name)
            aboutBookingSectionList.add(SimpleTextViewModel(costCenterString))
        }
        // Customer reference
        booking.customerReference?.let { customerReference ->
            val customerReferenceString = String.format(Locale.getDefault(), "%s: %s", resourceProvider.getString(R.string.booking_customer_reference_label), customerReference)
            aboutBookingSectionList.add(SimpleTextViewModel(customerReferenceString))
        }
        return aboutBookingSectionList
    }

    private fun createBookingBookedExtrasSection(booking: Booking): List<ItemViewModel>? {
        // Extras are listed only while isActive is true and there is at least one extra. Each is a
        // view-only switch row, and its click shows the extra's description.
        if(!isActive(booking)) return null
        val bookedExtras = booking.bookedExtras ?: return null
        if(bookedExtras.size == 0) return null
        val bookedExtrasSectionList = mutableListOf<ItemViewModel>()
        bookedExtrasSectionList.add(SpaceViewModel())
        bookedExtrasSectionList.add(HeaderViewModel(resourceProvider.getString(R.string.booking_booked_extras_section_title)))
        bookedExtras.forEach { bookedExtra ->
            bookedExtrasSectionList.add(ExtensiveOptionSwitchViewModel(ExtensiveOptionSwitchViewModel.EnumExtensiveOptionSwitchUIState.VIEW_ONLY,
                bookedExtra.name, PrintHelper.getBookableExtraTariff(bookedExtra.tariff), bookedExtra.description,
                resourceProvider.getDrawable(R.drawable.ic_check_white)){
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowMoreTextDialog(booking, bookedExtra.name, bookedExtra.description)))
            })
        }
        return bookedExtrasSectionList
    }

    private fun createBookingRunningCostsSection(booking: Booking): List<ItemViewModel>? {
        // Running-costs rows appear only when isFinished is false. They also need pricing, a total
        // and a per-km price; createBookingFinalCostsSection covers finished bookings.
        if(isFinished(booking.state)) return null
        val pricing = booking.pricing ?: return null
        val totalCosts = pricing.totalToPay ?: return null
        val pricePerKm = pricing.toPayPerKm ?: return null

        val costsSectionList = mutableListOf<ItemViewModel>()
        costsSectionList.add(SpaceViewModel())
        costsSectionList.add(HeaderViewModel(resourceProvider.getString(R.string.booking_costs_section_title)))
        // Expected costs
        val expectedCostsString = String.format(
            Locale.getDefault(),
            "%s: %s, %d km %s.*",
            resourceProvider.getString(R.string.booking_expected_costs_label),
            totalCosts.formatted,
            PrintHelper.getIncludedKm(pricing),
            resourceProvider.getString(R.string.common_inclusive_short)
        )
        var pricePerKmString: String? = String.format(
            Locale.getDefault(),
            "%s: %s",
            resourceProvider.getString(R.string.pricing_more_km_slot_label),
            pricePerKm.formatted
        )
        // A null or zero per-km price means unlimited distance. One line then reads "<label>:
        // 12.00, <unlimited>.*". Otherwise the lines are "<label>: 12.00, 100 km <incl.>.*" and a
        // separate per-km line.
        if (pricePerKm.cents == null || pricePerKm.cents == 0){
            // no price per km -> unlimited driving distance for the listed costs
            pricePerKmString = null
            val unlimitedString = resourceProvider.getString(R.string.pricing_unlimited_km)
            val newCostString = String.format(
                Locale.getDefault(),
                "%s: %s, %s.*",
                resourceProvider.getString(R.string.booking_expected_costs_label),
                totalCosts.formatted, unlimitedString)
            costsSectionList.add(SimpleTextViewModel(newCostString))
        }else{
            costsSectionList.add(SimpleTextViewModel(expectedCostsString))
            pricePerKmString?.let { costsSectionList.add(SimpleTextViewModel(it)) }
        }
        // Coupon details
        val couponList = createCouponInfoSection(pricing.coupon)
        // Coupon rows follow the cost lines. Without isBookingFinished, the rebate row in
        // createCouponInfoSection is omitted.
        couponList?.let { costsSectionList.addAll(it) }
        // disclaimer
        costsSectionList.add(SpaceViewModel())
        // The disclaimer starts with the asterisk that the cost lines end with. Private bookings
        // use the private text. Commercial ones insert the selected team's name, and when there is
        // no team name the list is returned without a disclaimer.
        if(booking.isPrivate == true){
            // private
            val disclaimerText = String.format(Locale.getDefault(), "*%s", resourceProvider.getString(R.string.booking_costs_private_disclaimer_text))
            costsSectionList.add(SimpleTextViewModel(disclaimerText, resourceProvider.getColor(R.color.colorTextLight)))
            return costsSectionList
        }else{
            // commercial
            val selectedTeam = Api.getInstance().selectedTeam
            val teamName = selectedTeam?.name ?: return costsSectionList
            val disclaimerText = String.format(Locale.getDefault(), "*%s", resourceProvider.getString(R.string.booking_costs_commercial_disclaimer_text, teamName))
            costsSectionList.add(SimpleTextViewModel(disclaimerText, resourceProvider.getColor(R.color.colorTextLight)))
            return costsSectionList
        }
    }

    /**
     * No rows for a missing coupon or one whose value is null or 0 cents. Each remaining line is
     * added only when its value is present: rebate (finished bookings only), code, redeemed value,
     * leftover value and valid-until date.
     */
    private fun createCouponInfoSection(coupon: Coupon?, isBookingFinished: Boolean = false): List<ItemViewModel>? {
        if(coupon == null) return null
        // A coupon with a value of 0 is not relevant for the pricing
        val redeemedCouponValue = coupon.value?.cents ?: 0
        if(redeemedCouponValue == 0) return null
        val couponList = mutableListOf<ItemViewModel>()
        // Rebate code (finished bookings only)
        if(isBookingFinished && coupon.value != null){
            val rebateCodeText = resourceProvider.getString(R.string.pricing_rebate_code_label)
            // The rebate is shown negative, for example "- 5.00". A value without formatted text
            // adds no rebate row.
            val rebateCodeValue = coupon.value?.formatted?.let { moneyText ->
                String.format(Locale.getDefault(), "- %s", moneyText)
            }
            if(rebateCodeValue != null){
                couponList.add(PricingSlotViewModel(rebateCodeText, null, rebateCodeValue, null))
            }
        }

        // Redeem code
        coupon.code?.let { couponCode ->
            val redeemedCodeText = resourceProvider.getString(R.string.booking_coupon_redeemed_code, couponCode)
            val textColor = resourceProvider.getColor(R.color.colorSuccessContrast)
            couponList.add(SimpleTextViewModel(redeemedCodeText, textColor))
        }

        // Redeem value
        coupon.value?.formatted?.let { valueText ->
            val redeemedValueText = resourceProvider.getString(R.string.booking_coupon_redeemed_value, valueText)
            val textColor = resourceProvider.getColor(R.color.colorSuccessContrast)
            couponList.add(SimpleTextViewModel(redeemedValueText, textColor))
        }

        // Leftover value
        coupon.leftoverValue?.formatted?.let { leftoverValueText ->
            val leftoverValueString = resourceProvider.getString(R.string.booking_coupon_redeemed_rest_value, leftoverValueText)
            val textColor = resourceProvider.getColor(R.color.colorSuccessContrast)
            couponList.add(SimpleTextViewModel(leftoverValueString, textColor))
        }

        // Valid until
        PrintHelper.getDateString(coupon.validUntil)?.let { validUntilText ->
            val validUntilTitle = resourceProvider.getString(R.string.booking_coupon_redeemed_valid_until, validUntilText)
            val textColor = resourceProvider.getColor(R.color.colorTextLight)
            couponList.add(SimpleTextViewModel(validUntilTitle, textColor))
        }
        return couponList
    }

    private fun createBookingFinalCostsSection(booking: Booking): List<ItemViewModel>? {
        // Final-cost rows appear only when isFinished is true and pricing has both a total and a
        // per-km price. They list the period, fee slots, extra km, coupon, minimum-charge
        // adjustment and total, in that order.
        if (!isFinished(booking.state)) return null
        val pricing = booking.pricing ?: return null
        val totalCosts = pricing.totalToPay ?: return null
        val pricePerKm = pricing.toPayPerKm ?: return null
        val costsSectionList = mutableListOf<ItemViewModel>()
        costsSectionList.add(SpaceViewModel())
        costsSectionList.add(HeaderViewModel(resourceProvider.getString(R.string.booking_costs_section_title)))

        // booking period
        val fromTitle = resourceProvider.getString(R.string.common_from)
        // The period rows read the date and time of pricing.from and pricing.until, not the
        // booking's own times.
        val fromValue = String.format(
            Locale.getDefault(),
            "%s %s", PrintHelper.getDateString(booking.pricing?.from), PrintHelper.getTimeString(booking.pricing?.from))
        costsSectionList.add(PricingSlotViewModel(fromTitle, null, fromValue, null))
        val untilTitle = resourceProvider.getString(R.string.common_until)
        val untilValue = String.format(
            Locale.getDefault(),
            "%s %s", PrintHelper.getDateString(booking.pricing?.until), PrintHelper.getTimeString(booking.pricing?.until))
        costsSectionList.add(PricingSlotViewModel(untilTitle, null, untilValue, null))

        // pricing details
        val displayedPricingSlots = mutableListOf<PricingSlot>()
        // base fee
        pricing.baseFee?.let { baseFee ->
            baseFee.cents?.let { baseFeeCents ->
                if (baseFeeCents > 0) {
                    // A base fee above 0 cents becomes a slot of its own. Its count stays unset,
                    // so the loop below shows the plain fee, and its km included is 0.
                    displayedPricingSlots.add(PricingSlot().apply {
                        title = resourceProvider.getString(R.string.tariff_slot_base_fee)
                        toPayPerUnit = pricing.baseFee
                        kmIncludedPerUnit = 0
                    })
                }
            }
        }
        // other details
        pricing.details?.forEach { slot ->
            // count of 0 or costs of 0 -> do not display the row
            if((slot.count ?: 0) == 0 || (slot.toPayPerUnit?.cents ?: 0) == 0){
                // Slots with a zero or missing count, or zero or missing cost per unit, are left
                // out.
                return@forEach
            }else{
                displayedPricingSlots.add(slot)
            }
        }
        // add the slots to the list
        for(pricingSlot in displayedPricingSlots){
            // With a count, the included km are count * kmIncludedPerUnit
            var leftAddition = ""
            var rightAddition = ""
            // With a count, the left text is "count x price" and the included km are multiplied.
            // For example, count 3 at 5.00 with 50 km each shows "3 x 5.00" and 150 km. Without a
            // count, the per-unit price and km show as they are.
            if((pricingSlot.count ?: 0) > 0){
                val slotCost = pricingSlot.toPayPerUnit?.let{ String.format(Locale.getDefault(), "%d x %s", pricingSlot.count, it.formatted) } ?: ""
                pricingSlot.kmIncludedPerUnit?.let { rightAddition = resourceProvider.getString(R.string.pricing_km_included_short_label, (pricingSlot.count ?: 1) * it) }
                leftAddition = slotCost
            }else{
                val slotCost = pricingSlot.toPayPerUnit?.formatted.orEmpty()
                pricingSlot.kmIncludedPerUnit?.let { rightAddition = resourceProvider.getString(R.string.pricing_km_included_short_label, it) }
                leftAddition = slotCost
            }
            costsSectionList.add(PricingSlotViewModel(pricingSlot.title, null, leftAddition, rightAddition))
        }
        // The elvis binds tighter than the comparison, so a missing charge counts as 0 and adds no
        // row. For example, 40 km to charge at 0.25 per km shows "40 km", the charge and "0.25
        // <per km>".
        if(pricing.kmCharge?.cents ?: 0 > 0){
            pricing.kmCharge?.formatted?.let {
                val title  = resourceProvider.getString(R.string.pricing_more_km_slot_label)
                val leftAddition = String.format(
                    Locale.getDefault(),
                    "%d %s",
                    pricing.kmToCharge,
                    resourceProvider.getString(R.string.pricing_kilometer_short_label)
                )
                val rightAddition = String.format(
                    Locale.getDefault(),
                    "%s %s",
                    pricePerKm.formatted,
                    resourceProvider.getString(R.string.pricing_per_km_label)
                )
                costsSectionList.add(PricingSlotViewModel(title, leftAddition, it, rightAddition))
            }
        }

        // Rebate code if available
        val couponList = createCouponInfoSection(pricing.coupon, isBookingFinished = true)
        // The rebate row shows here, because isBookingFinished is true for this call.
        couponList?.let { costsSectionList.addAll(it) }

        // Minimal pricing fee if available
        if(pricing.minimalValueAdjustmentCharge?.cents ?: 0 > 0){
            pricing.minimalValueAdjustmentCharge?.formatted?.let {
                val title = resourceProvider.getString(R.string.booking_pricing_minimum_charge_value_title)
                val rightAddition = resourceProvider.getString(R.string.booking_pricing_minimum_charge_value_disclaimer)
                val formattedMoney = String.format(Locale.getDefault(), "+ %s", it)
                costsSectionList.add(PricingSlotViewModel(title, rightAddition, formattedMoney, null))
            }
        }

        // Total Costs
        totalCosts.formatted?.let{
            // The total row comes last. A total without formatted text gives no total row.
            val title  = resourceProvider.getString(R.string.booking_costs_sum_label)
            costsSectionList.add(PricingSlotViewModel(title, null, it, null))
        }

        return costsSectionList
    }

    /**
     * Collects onboard cards, specifications, features, legal documents, fees and insurances, in
     * that order. If none apply the section is dropped. Otherwise the space and header are
     * inserted at indexes 0 and 1 in front of them.
     */
    private fun createVehicleInfoSection(booking: Booking): List<ItemViewModel>?{
        val vehicleInfoSectionList = mutableListOf<ItemViewModel>()
        createOnboardCardsViewModels(booking)?.let { onboardCardsList ->
            onboardCardsList.forEach { onBoardCardViewModel ->
                vehicleInfoSectionList.add(onBoardCardViewModel)
            }
        }
        createVehicleSpecificationsViewModel(booking)?.let {
            vehicleInfoSectionList.add(it)
        }
        createVehicleFeaturesHighlightsViewModel(booking)?.let {
            vehicleInfoSectionList.add(it)
        }
        createBookingLegalDocsViewModel(booking)?.let {
            vehicleInfoSectionList.add(it)
        }
        createBookingFeesViewModel(booking)?.let {
            vehicleInfoSectionList.add(it)
        }
        createInsurancesViewModel(booking)?.let {
            vehicleInfoSectionList.add(it)
        }
        if(vehicleInfoSectionList.size == 0) return null
        vehicleInfoSectionList.add(0, SpaceViewModel())
        vehicleInfoSectionList.add(1, HeaderViewModel(resourceProvider.getString(R.string.booking_vehicle_section_title)))
        return vehicleInfoSectionList
    }

    /**
     * Cards are listed only while running. A slot with no kind counts as NO_CARD and is skipped. A
     * running booking without cards returns an empty list, not null.
     */
    private fun createOnboardCardsViewModels(booking: Booking): List<ItemViewModel>?{
        if(!isRunning(booking)) return null
        val onboardCards = ArrayList<ItemViewModel>()
        val card1Type = booking.car?.rfidSlot1?.kind ?: EnumRfidSlotKind.NO_CARD
        if(card1Type != EnumRfidSlotKind.NO_CARD){
            val rfidSlotCard1 = BoldActionRowViewModel(BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
                resourceProvider.cardName(booking.car?.rfidSlot1)){
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowCard1Information(booking)))
            }
            onboardCards.add(rfidSlotCard1)
        }
        val card2Type = booking.car?.rfidSlot2?.kind ?: EnumRfidSlotKind.NO_CARD
        if(card2Type != EnumRfidSlotKind.NO_CARD){
            val rfidSlotCard2 = BoldActionRowViewModel(BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
                resourceProvider.cardName(booking.car?.rfidSlot2)){
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowCard2Information(booking)))
            }
            onboardCards.add(rfidSlotCard2)
        }
        return onboardCards
    }

    /**
     * Each specification becomes "✓ title" passed through
     * PrintHelper.replaceSpaceWithNonBreakableSpace. The four-space separator between entries is
     * appended outside that call.
     */
    private fun createVehicleSpecificationsViewModel(booking: Booking): DetailedTextViewModel? {
        if(!isActive(booking)) return null
        val car = booking.car ?:  return null
        val carSpecs = resourceProvider.getCarSpecificationsList(car)
        if(carSpecs.size == 0) return null
        val carSpecText = StringBuilder()
        for(spec in carSpecs){
            if(carSpecText.isNotEmpty()){
                carSpecText.append("    ")
            }
            val unformattedText = String.format(Locale.getDefault(), "\u2713 %s", spec.title)
            carSpecText.append(PrintHelper.replaceSpaceWithNonBreakableSpace(unformattedText))
        }
        val title = resourceProvider.getString(R.string.booking_car_specifications_title)
        return DetailedTextViewModel(title, carSpecText.toString())
    }

    /**
     * Needs isActive to be true and at least one feature. The click opens the full feature list.
     */
    private fun createVehicleFeaturesHighlightsViewModel(booking: Booking): VehicleFeaturesHighlightsViewModel? {
        if(!isActive(booking)) return null
        val carFeatures = booking.car?.carFeatures ?: return null
        if(carFeatures.size == 0) return null
        return VehicleFeaturesHighlightsViewModel(carFeatures){
            eventsPrivate.postValue(Event(BookingRowsEvent.ShowAllVehicleFeatures(booking)))
        }
    }

    /**
     * Needs isActive to be true and at least one legal document. The row title is the generic
     * terms-of-use string.
     */
    private fun createBookingLegalDocsViewModel(booking: Booking): BoldActionRowViewModel? {
        if(!isActive(booking)) return null
        val legalDocs = booking.car?.legalDocuments ?: return null
        if(legalDocs.size == 0) return null
        val legalDocsString = resourceProvider.getString(R.string.terms_of_use_title)
        return BoldActionRowViewModel(BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
            legalDocsString){
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowLegaDocuments(booking)))
        }
    }

    /**
     * Shown for every booking for which isActive is true, with no further condition.
     */
    private fun createBookingFeesViewModel(booking: Booking): BoldActionRowViewModel? {
        if(!isActive(booking)) return null
        val title = resourceProvider.getString(R.string.booking_fees_row_title)
        val description = resourceProvider.getString(R.string.booking_fees_row_description)
        return BoldActionRowViewModel(BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
            title, description){
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowBookingFees(booking)))
        }
    }

    /**
     * The summary is basic coverage unless any listed insurance is FULLY_COMPREHENSIVE. The icon
     * is the same either way, and the chosen summary is passed on with the click event.
     */
    private fun createInsurancesViewModel(booking: Booking): SimpleActionViewModel? {
        if(!isActive(booking)) return null
        val insurances = booking.car?.insurances ?: return null
        if(insurances.size == 0) return null
        var summary = resourceProvider.getString(R.string.insurance_summary_basic_coverage)
        insurances.forEach { insurance ->
            if(insurance.kind == EnumInsuranceKind.FULLY_COMPREHENSIVE){
                summary = resourceProvider.getString(R.string.insurance_summary_full_coverage)
            }
        }
        return SimpleActionViewModel(summary, null,
            resourceProvider.getDrawable(R.drawable.ic_insurance_teilkasko_white),
            resourceProvider.getString(R.string.booking_insurance_info_button)) {
            eventsPrivate.postValue(Event(BookingRowsEvent.ShowInsurances(booking, summary)))
        }
    }

    private fun createProblemReportViewModel(booking: Booking): BoldActionRowViewModel? {
        // Shown only while running.
        if(!isRunning(booking)) return null
        val headerTitle = resourceProvider.getString(R.string.booking_submit_problem_button)
        return BoldActionRowViewModel(BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
            headerTitle){
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowProblemReport(booking)))
        }
    }

    /**
     * Always returns at least a space, the help header, the help-center row and a final 32-unit
     * space, so this section is never absent.
     */
    private fun createHelpSectionViewModel(booking: Booking): List<ItemViewModel> {
        val helpItems = mutableListOf<ItemViewModel>()
        helpItems.add(SpaceViewModel())
        helpItems.add(HeaderViewModel(resourceProvider.getString(R.string.booking_help_section_title)))
        // FAQs
        resourceProvider.getVehicleFAQ(booking.car)?.let { vehicleFAQ ->
            if(isRunning(booking)){
                val faqItem = VehicleDataViewModel(
                    resourceProvider.getString(R.string.faq_how_to_drive_ev_button_title), null,
                    resourceProvider.getDrawable(R.drawable.ic_question_mark_white), null,
                    null, true) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowFaqList(booking, FAQOverviewActivity.EnumFAQListFilterState.DRIVE_VEHICLE)))
                }
                helpItems.add(faqItem)
            }
            if(isActive(booking)){
                val faqItem = VehicleDataViewModel(
                    resourceProvider.getString(R.string.booking_faq_show_all_button_title), null,
                    resourceProvider.getDrawable(R.drawable.ic_question_mark_white), null,
                    null, true) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowFaqList(booking, FAQOverviewActivity.EnumFAQListFilterState.ALL)))
                }
                helpItems.add(faqItem)
            }


        }
        // Usage instructions
        if(booking.car?.vehicleUsageInstructionsUrl != null){
            val usageInstructions = VehicleDataViewModel(
                resourceProvider.getString(R.string.vehicle_bottom_sheet_usage_instructions_title), null,
                resourceProvider.getDrawable(R.drawable.ic_question_mark_white), null,
                null, true) {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowUsageInstructions(booking)))
            }
            helpItems.add(usageInstructions)
        }

        // Help Center
        val helpCenter = VehicleDataViewModel(
            resourceProvider.getString(R.string.help_center_title), resourceProvider.getString(R.string.help_center_subtitle_text),
            resourceProvider.getDrawable(R.drawable.ic_support_headset), null,
            null, true) {
            eventsPrivate.postValue(Event(BookingRowsEvent.ShowHelpCenter(booking)))
        }
        helpItems.add(helpCenter)
        helpItems.add(SpaceViewModel(32))
        return helpItems
    }

    private fun createCancelBookingViewModel(booking: Booking): List<ItemViewModel>?{
        // When isCancellable is true, a cancel button and a space after it are added at the very
        // end of the list.
        if(!isCancellable(booking)) return null
        return listOf (SimpleButtonViewModel(resourceProvider.getString(R.string.booking_cancel_booking_button)) {
            eventsPrivate.postValue(Event(BookingRowsEvent.ShowCancelBooking(booking)))
        }, SpaceViewModel())
    }

    /**
     * Checked in order. A finished booking or missing location gives NO_LOCATION. A LAST_KNOWN
     * location with lat and lng gives CURRENT_LOCATION. Center coordinates give PARKING_AREA, and
     * anything else gives NOT_AVAILABLE_LOCATION. For example, a LAST_KNOWN location without lat
     * but with a center is a PARKING_AREA.
     */
    private fun createBookingLocationState(booking: Booking): EnumBookingLocationState{
        if(BookingHelper.isFinished(booking.state)) return EnumBookingLocationState.NO_LOCATION
        val bookingLocation = booking.car?.location ?: return EnumBookingLocationState.NO_LOCATION
        val lat = bookingLocation.lat
        val lng = bookingLocation.lng
        if(lat != null && lng != null && bookingLocation.kind == EnumLocationKind.LAST_KNOWN) return EnumBookingLocationState.CURRENT_LOCATION
        val centerLat = bookingLocation.centerLat
        val centerLng = bookingLocation.centerLng
        if(centerLat != null && centerLng != null ) return EnumBookingLocationState.PARKING_AREA
        return EnumBookingLocationState.NOT_AVAILABLE_LOCATION
    }

    /**
     * The when is an expression with no else branch. Every EnumBookingState value and null must be
     * listed, so a new enum value will not compile here until it is mapped.
     */
    private fun createBookingActionState(booking: Booking): EnumBookingActionState{
        return when(booking.state){
            null, EnumBookingState.NEEDS_APPROVAL, EnumBookingState.DELAYED -> EnumBookingActionState.NO_ACTION
            EnumBookingState.CANCELLED, EnumBookingState.EXPIRED, EnumBookingState.FINISHED -> {
                // BOOK_AGAIN needs three things: the flag from initIntentData,
                // BookingHelper.supportsBookingAgain and a team without the free-floating feature.
                // Failing any of them gives NO_ACTION.
                if(isBookAgainPossible && BookingHelper.supportsBookingAgain(booking) && !TeamHelper.featureFreeFloating()){
                    EnumBookingActionState.BOOK_AGAIN
                }else{
                    EnumBookingActionState.NO_ACTION
                }
            }
            EnumBookingState.NOT_YET_STARTED -> {
                // A not-yet-started booking is either startable now, with or without hardware, or
                // STARTABLE_IN_FUTURE.
                if(isStartable(booking) ) {
                    if (isNoHardwareBooking(booking)) {
                        EnumBookingActionState.STARTABLE_NO_HARDWARE
                    } else {
                        EnumBookingActionState.STARTABLE
                    }
                }else{
                    EnumBookingActionState.STARTABLE_IN_FUTURE
                }
            }
            EnumBookingState.RUNNING -> {
                // Only a true result selects RUNNING_INTERMEDIATE. Every other result falls to
                // RUNNING.
                when (supportsIntermediateLockUnlock(booking)) {
                    true -> EnumBookingActionState.RUNNING_INTERMEDIATE
                    else -> EnumBookingActionState.RUNNING
                }
            }
        }

    }
    //endregion
}
