/*
 * Checks the rules the booking screens rest on, both on the helpers directly and through the
 * screens under Robolectric against the signed-in test backend. BookingHelper's start-window and
 * state predicates are fed hand-built bookings. Cost rows are checked on booking screens, and fee
 * order on PricingDetailsActivity's sorter. The calendar export is followed through the shadow
 * download manager, and pull-to-refresh is fired through the layout's private listener. Edits and
 * cancellations that the picker or backend refuse are checked to leave the stored booking
 * unchanged.
 */
package de.torralix.fleetbutler.booking;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.PricingDetailsActivity;
import de.torralix.fleetbutler.models.GraphitiPenalty;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static de.torralix.fleetbutler.Screens.assertShows;
import static de.torralix.fleetbutler.Screens.awaitShows;
import static de.torralix.fleetbutler.Screens.openBooking;
import static de.torralix.fleetbutler.Screens.shows;
import static de.torralix.fleetbutler.Screens.start;
import static de.torralix.fleetbutler.Screens.tap;
import static de.torralix.fleetbutler.Screens.yes;
import static de.torralix.fleetbutler.helper.BookingHelper.isActive;
import static de.torralix.fleetbutler.helper.BookingHelper.isCancellable;
import static de.torralix.fleetbutler.helper.BookingHelper.isExtendable;
import static de.torralix.fleetbutler.helper.BookingHelper.isFinished;
import static de.torralix.fleetbutler.helper.BookingHelper.isStartable;
import static de.torralix.fleetbutler.helper.BookingHelper.isStartableInFuture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules, branches and error paths jobs 10, 12 and 16 rest on: the booking states and the start
 * window, the cost rows, the order of the fees, the calendar export, the refresh, and the refusals
 * of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BookingRulesTest {
    /**
     * A JUnit rule wrapping each test method. The tests read their bookings, teams and signed-in
     * driver from the backend it brings up.
     */
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    @Before
    public void playServicesInstalled() throws Exception {
        Screens.installPlayServices();
    }

    // ---- Booking states (BookingHelper)

    private static Calendar inMinutes(int minutes) {
        // Relative to the current clock. A negative count gives a past moment, so one test can
        // build windows that are open, not yet open or already closed.
        Calendar moment = Calendar.getInstance();
        moment.add(Calendar.MINUTE, minutes);
        return moment;
    }

    /**
     * Builds a bare booking with the given state and start window, and a start always 15 minutes
     * ahead. The other fields keep Booking's defaults.
     */
    private static Booking booking(EnumBookingState state, Calendar startableAt, Calendar latestStartableAt) {
        Booking booking = new Booking();
        booking.state = state;
        booking.from = inMinutes(15);
        booking.startableAt = startableAt;
        booking.latestStartableAt = latestStartableAt;
        return booking;
    }

    @Test
    public void aBookingCanBeStartedFromItsStartableTimeUntilItsLatestOne() {
        // The window opens in 10 minutes, so the booking is not startable now but will be later.
        Booking early = booking(EnumBookingState.NOT_YET_STARTED, inMinutes(10), inMinutes(180));
        assertFalse(isStartable(early));
        assertTrue(isStartableInFuture(early));

        // The window opened 5 minutes ago and closes in 3 h, so the booking is startable now and
        // no longer counts as startable later.
        Booking open = booking(EnumBookingState.NOT_YET_STARTED, inMinutes(-5), inMinutes(180));
        assertTrue(isStartable(open));
        assertFalse(isStartableInFuture(open));

        // The window closed 5 minutes ago, so the booking can neither be started now nor later.
        Booking missed = booking(EnumBookingState.NOT_YET_STARTED, inMinutes(-180), inMinutes(-5));
        assertFalse(isStartable(missed));
        assertFalse(isStartableInFuture(missed));

        // Without a startable time the booking's start counts (15 minutes ahead here).
        Booking withoutStartableTime = booking(EnumBookingState.NOT_YET_STARTED, null, null);
        assertFalse(isStartable(withoutStartableTime));
        assertTrue(isStartableInFuture(withoutStartableTime));

        // Only NOT_YET_STARTED uses the window. A running booking inside its window is not
        // startable, and a cancelled one with a future window is not startable later.
        assertFalse(isStartable(booking(EnumBookingState.RUNNING, inMinutes(-5), inMinutes(180))));
        assertFalse(isStartableInFuture(booking(EnumBookingState.CANCELLED, inMinutes(10), inMinutes(180))));
    }

    @Test
    public void onlyBookingsNotYetStartedCanBeCancelledAndOnlyActiveOnesGetNewTimes() {
        // state, cancellable, times can change (active), over
        Object[][] cases = {
            {EnumBookingState.NOT_YET_STARTED, true, true, false},
            {EnumBookingState.NEEDS_APPROVAL, true, false, false},
            {EnumBookingState.RUNNING, false, true, false},
            {EnumBookingState.FINISHED, false, false, true},
            {EnumBookingState.CANCELLED, false, false, true},
            {EnumBookingState.EXPIRED, false, false, true},
        };
        for (Object[] c : cases) {
            // No window is given, so only the state decides. The third column is checked against
            // both isExtendable and isActive, so the two must agree for each state. The state name
            // in each message shows which row failed.
            Booking booking = booking((EnumBookingState) c[0], null, null);
            assertEquals(c[0] + " cancellable", c[1], isCancellable(booking));
            assertEquals(c[0] + " extendable", c[2], isExtendable(booking));
            assertEquals(c[0] + " active", c[2], isActive(booking));
            assertEquals(c[0] + " over", c[3], isFinished(booking.state));
        }
        // A null booking or null state must give false rather than throw.
        assertFalse(isCancellable(null));
        assertFalse(isExtendable(null));
        assertFalse(isFinished(null));
    }

    // ---- Cost rows and fees

    @Test
    public void theCostRowsOfAnEndedBookingListItsChargedSlotsAndLeaveOutWhatCostsNothing() {
        // Booking 2 (4 h, 120 km planned, private tariff: 1,50 € base fee, 3,50 €/h with 10 km,
        // 0,25 €/km) is cancelled meanwhile; its costs are then shown as charged.
        Screens.elsewhere(done -> Api.getInstance().cancelBooking(RuntimeEnvironment.getApplication(), 2,
                new Api.ParamsForCancelBookingBuilder().setConfirmation(false), done));
        // Opened after the cancel, so the screen loads the booking already cancelled and shows its
        // costs as charged.
        BookingDetailsActivity charged = openBooking(2);
        // Worked from the tariff: 4 hours at 3,50 € is 14,00 € with 4 × 10 = 40 km included. 120 −
        // 40 = 80 km at 0,25 € is 20,00 €. With the 1,50 € base fee the total is 1,50 + 14,00 +
        // 20,00 = 35,50 €.
        assertShows(charged, "Base fee", "1,50 €", "0 km incl.", "Hour", "4 x 3,50 €", "40 km incl.",
                "Each additional km", "80 km", "20,00 €", "0,25 € per km", "Total", "35,50 €");

        // Booking 4 (e-bike, 1 h at 2,00 €, no base fee, no km price) has neither of those rows.
        BookingDetailsActivity free = openBooking(4);
        // One hour at 2,00 € is the only charge. The base-fee and per-km rows are left out, as
        // checked next.
        assertShows(free, "Hour", "1 x 2,00 €", "Total", "2,00 €");
        assertFalse(shows(free, "Base fee"));
        assertFalse(shows(free, "Each additional km"));
    }

    private static GraphitiPenalty fee(String title, String reason, String payload) {
        // Builds a fee from JSON text. The title becomes JSON null when it is null; otherwise it
        // is quoted. Every fee is worth 100 cents, with a formatted value of the title plus "
        // value". The strings are spliced in as they are, so the titles used here hold no quotes.
        return GraphitiPenalty.fromJSON("{\"title\": " + (title == null ? "null" : "\"" + title + "\"") + ", \"reason\": \"" + reason
                + "\", \"value\": {\"cents\": 100, \"formatted\": \"" + title + " value\"}, \"payload\": {" + payload + "}}");
    }

    private static List<String> titles(List<GraphitiPenalty> fees) {
        // Keeps null titles, so the order can be compared as a plain list.
        List<String> titles = new ArrayList<>();
        for (GraphitiPenalty fee : fees) titles.add(fee.title);
        return titles;
    }

    @Test
    public void feesAreOrderedFromCancellationBeforeTheStartToLateReturnAfterTheEnd() {
        Context context = RuntimeEnvironment.getApplication();
        List<GraphitiPenalty> fees = Arrays.asList(
                fee("Other b", "parking", ""),
                fee("Return 1h", "delayed_vehicle_return", "\"minimum_delayed_duration\": \"PT1H\""),
                fee("Cancel 2h", "cancelled_booking", "\"maximum_duration_to_start\": \"PT2H\""),
                fee(null, "parking", ""),
                fee("Return at the end", "delayed_vehicle_return", "\"minimum_delayed_duration\": \"PT0S\""),
                fee("Cancel 1d", "cancelled_booking", "\"maximum_duration_to_start\": \"P1D\""),
                fee("Return 15m", "delayed_vehicle_return", "\"minimum_delayed_duration\": \"PT15M\""),
                fee("other A", "parking", ""));

        // The sorter runs on a bare activity instance, with the context passed in separately.
        List<GraphitiPenalty> ordered = new PricingDetailsActivity().getImprovedFees$fleetbutler(context, fees);

        // Eight fees go in and eleven titles come out. The "Return at the end" fee is folded in,
        // and four rows are added: "Free cancellation", "Late start", "Late return" and one null.
        // Cancellation fees go from the longest time to the start (1d before 2h). Late returns go
        // from the shortest delay (15m before 1h). Other fees go by title ignoring case: "other A"
        // comes before "Other b", which a case-sensitive order would reverse.
        assertEquals(Arrays.asList("Free cancellation", "Cancel 1d", "Cancel 2h", "Late start", null, "Late return",
                "Return 15m", "Return 1h", "other A", "Other b", null), titles(ordered));
        // A late-return fee from the very end is no row of its own: its value goes to the end row.
        assertEquals("Return at the end value", ordered.get(5).value.formatted);
    }

    // ---- Calendar export and refresh (job 10)

    @Test
    public void saveToCalendarDownloadsTheBookingsEventAndHandsItToTheCalendarApp() throws Exception {
        BookingDetailsActivity screen = openBooking(1);
        tap(screen, "Save to calendar");

        // The device's download manager gets the booking's calendar link; here the test does its part.
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = -1;
        // The test does not get the download id, so ids 0 to 4 are probed for a stored request. If
        // none is found, id stays −1.
        for (long candidate = 0; candidate < 5 && id < 0; candidate++) if (shadowOf(downloads).getRequest(candidate) != null) id = candidate;
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(Screens.booking(1).calendarUrl, request.getUri().toString());
        // The shadow download manager only records the request. The test fetches the calendar URL
        // itself and writes the body to the destination the app asked for.
        java.nio.file.Path file = Paths.get(request.getDestination().getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
        String ics = Files.readString(file);
        // The file must hold an iCalendar event whose summary is the car's name followed by its
        // plate in brackets.
        assertTrue(ics, ics.contains("BEGIN:VEVENT") && ics.contains("SUMMARY:Compact EV (B-CF 101)"));
        // The completion broadcast carries the probed id. Idling the main looper lets the app's
        // receiver run before the started intent is read.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        // The downloaded event goes to the calendar app, shared through the app's file provider.
        Intent calendar = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the event was not handed to a calendar app", calendar);
        assertEquals(Intent.ACTION_VIEW, calendar.getAction());
        assertEquals("text/calendar", calendar.getType());
        // The content URI must come from the app's file provider and end in the downloaded file's
        // name.
        assertEquals("com.mobilityinternational.classic.client103.fileprovider", calendar.getData().getAuthority());
        assertEquals(file.getFileName().toString(), calendar.getData().getLastPathSegment());
    }

    @Test
    public void pullingToRefreshShowsWhatChangedOnTheStandIn() throws Exception {
        BookingDetailsActivity screen = openBooking(2);
        Calendar until = (Calendar) Screens.booking(2).until.clone();
        until.add(Calendar.HOUR_OF_DAY, 2);
        // The end is moved two hours through the API, away from the screen. The open screen
        // therefore still shows the old end, as the next line checks.
        Screens.elsewhere(done -> Api.getInstance().updateBooking(screen, 2, new Api.ParamsForUpdateBookingBuilder().setUntil(until), done));
        assertFalse(shows(screen, Screens.shownDateTime(until)));

        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout keeps its refresh listener in a private field. It is read by
        // reflection and called directly, as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        awaitShows(screen, Screens.shownDateTime(until));
        // Once the new end shows, the refresh spinner must have been stopped.
        assertFalse(refresh.isRefreshing());
    }

    // ---- Refusals (jobs 12)

    @Test
    public void anEndThePickerOrTheStandInRefusesIsNotSavedAndALaterOneIs() {
        // Booking 1 (car 1) ends in 3 h; another driver has car 1 from 5 h to 7 h.
        BookingDetailsActivity screen = openBooking(1);
        // The stored booking before any edit, used as the reference for its start and for the end
        // that must stay put.
        Booking before = Screens.booking(1);

        tap(screen, "Until");
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = start(request.intent);
        Calendar beforeTheStart = (Calendar) before.from.clone();
        beforeTheStart.add(Calendar.HOUR_OF_DAY, -1);
        Screens.pick(beforeTheStart);
        picker.findViewById(R.id.apply).performClick();
        // An end one hour before the start is refused inside the picker. After the dialog is
        // answered the picker stays open, so nothing is sent.
        Screens.answerDialog("The end must be after the start.", DialogInterface.BUTTON_POSITIVE);
        assertFalse(picker.isFinishing());

        Calendar overlapping = (Calendar) before.until.clone();
        // 3 h after the current end is 6 h from now, inside the other driver's 5 h to 7 h on car
        // 1. The same picker is reused through its until row.
        overlapping.add(Calendar.HOUR_OF_DAY, 3);
        picker.findViewById(R.id.until_row).performClick();
        Screens.pick(overlapping);
        picker.findViewById(R.id.apply).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The backend's refusal is shown as text, and the stored end is still the old one to the
        // millisecond.
        awaitShows(screen, "until overlaps another booking of this vehicle");
        assertEquals(before.until.getTimeInMillis(), Screens.booking(1).until.getTimeInMillis());

        Calendar later = (Calendar) before.until.clone();
        // 3 h + 1 h = 4 h from now, before the other booking starts at 5 h, so this end is
        // accepted and shown.
        later.add(Calendar.HOUR_OF_DAY, 1);
        tap(screen, "Until");
        request = shadowOf(screen).getNextStartedActivityForResult();
        picker = start(request.intent);
        Screens.pick(later);
        picker.findViewById(R.id.apply).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        awaitShows(screen, Screens.shownDateTime(later));
    }

    @Test
    public void aCancellationTheStandInRefusesShowsItsReason() {
        BookingDetailsActivity screen = openBooking(2);
        // Meanwhile the booking is cancelled elsewhere (the screen still offers to cancel it).
        Screens.elsewhere(done -> Api.getInstance().cancelBooking(screen, 2, new Api.ParamsForCancelBookingBuilder().setConfirmation(true), done));

        // The first question is still the app's own. After yes, the backend refuses because the
        // booking is already cancelled, and its reason is shown instead of a fee question.
        tap(screen, "Cancel booking");
        yes("Do you really want to cancel this booking?");

        awaitShows(screen, "A cancelled booking cannot be cancelled");
    }
}
