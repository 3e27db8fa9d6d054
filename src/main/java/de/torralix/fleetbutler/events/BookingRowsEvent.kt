package de.torralix.fleetbutler.events

import de.torralix.fleetbutler.activities.FAQOverviewActivity
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car

/**
 * What the rows of a booking ask its screen to do. Sealed, so a when over these events can be
 * exhaustive without an else branch.
 */
sealed class BookingRowsEvent {
    data class ShowVehicleLocation(val booking: Booking): BookingRowsEvent()
    /**
     * isUntilClicked is true when the until time was tapped, false for the from time or the adjust
     * time row.
     */
    data class ExtendBooking(val booking: Booking, val isUntilClicked: Boolean): BookingRowsEvent()
    data class ShowAllNotifications(val booking: Booking): BookingRowsEvent()
    data class PerformBookingAction(val booking: Booking): BookingRowsEvent()
    data class ShowAllBookingActions(val booking: Booking): BookingRowsEvent()
    data class ShowQrCodeReader(val booking: Booking): BookingRowsEvent()
    /**
     * The car was loaded for the other booking mode.
     */
    data class SwitchBookingMode(val booking: Booking, val car: Car): BookingRowsEvent()
    data class BookingUpdated(val booking: Booking): BookingRowsEvent()
    data class ShowCleanlinessReport(val booking: Booking): BookingRowsEvent()
    data class SaveBookingInCalendar(val booking: Booking): BookingRowsEvent()
    data class ShowCardInformation(val booking: Booking): BookingRowsEvent()
    data class ShowNoFuelCardInformation(val booking: Booking): BookingRowsEvent()
    data class ShowOnboardCardsSelectionView(val booking: Booking): BookingRowsEvent()
    data class NavigateToReturnArea(val booking: Booking): BookingRowsEvent()
    data class ShowAllReturnAreas(val booking: Booking): BookingRowsEvent()
    data class ShowPickupDescription(val booking: Booking): BookingRowsEvent()
    data class ShowReturnDescription(val booking: Booking): BookingRowsEvent()
    data class ShowDriversLogs(val booking: Booking): BookingRowsEvent()
    data class ShowCard1Information(val booking: Booking): BookingRowsEvent()
    data class ShowCard2Information(val booking: Booking): BookingRowsEvent()
    data class ShowAllVehicleFeatures(val booking: Booking): BookingRowsEvent()
    data class ShowLegaDocuments(val booking: Booking): BookingRowsEvent()
    data class ShowBookingFees(val booking: Booking): BookingRowsEvent()
    /**
     * title is the insurance summary shown on the row.
     */
    data class ShowInsurances(val booking: Booking, val title: String): BookingRowsEvent()
    data class ShowProblemReport(val booking: Booking): BookingRowsEvent()
    data class ShowFaqList(val booking: Booking, val filterState: FAQOverviewActivity.EnumFAQListFilterState): BookingRowsEvent()
    data class ShowHelpCenter(val booking: Booking): BookingRowsEvent()
    data class ShowUsageInstructions(val booking: Booking): BookingRowsEvent()
    data class ShowCancelBooking(val booking: Booking): BookingRowsEvent()
    data class ShowReportDamage(val booking: Booking): BookingRowsEvent()
    data class ShowMoreTextDialog(val booking: Booking, val title: String?, val description: String?): BookingRowsEvent()
    data class BookingStartFailed(val error: RemoteErrorWrapper): BookingRowsEvent()
    object BookingStarted: BookingRowsEvent()
}
