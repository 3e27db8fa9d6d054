/*
 * Drives the my-bookings screen against a running backend with a signed-in driver. It checks
 * paging, filtering by booking state through the filter settings screen, chips built from saved
 * filters and from the open-logs extra, and the calendar link copied to the clipboard. Each test
 * opens MyBookingsActivity with Screens.open once the @Before step has set up the phone. The
 * helpers rows and chips turn the list and the chip group into plain counts and texts for the
 * assertions. Results of the filter screen are handed back to the bookings screen by hand with
 * receiveResult.
 */
package de.torralix.fleetbutler.dashboard;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.BookingFilterSettingsActivity;
import de.torralix.fleetbutler.activities.MyBookingsActivity;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory;
import de.torralix.fleetbutler.models.FilterSettingsItem;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static de.torralix.fleetbutler.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My bookings (job 9) as the drawer opens it, City Fleet selected, against the backend stand-in:
 * there the demo driver has bookings 1, 2, 7 (upcoming) and 4 (finished, with an incomplete
 * drivers' log).
 */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    @Before
    public void signedInOnADevice() throws Exception {
        Screens.onboardedPhone();
    }

    /** The number of bookings listed, once the list has been scrolled down to its end. */
    private static int rows(Activity myBookings) {
        // The list is looked up once; each call reads the adapter again because filtering swaps
        // its contents.
        RecyclerView list = myBookings.findViewById(R.id.recycler_view);
        Backend.await(() -> {
            // The scroll is repeated on every poll: each page that arrives moves the end of the
            // list further down, and only a scroll to the new end asks for the next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.loaded(list);
        });
        // Read after the await, so the count includes every page loaded while scrolling.
        return list.getAdapter().getItemCount();
    }

    private static List<String> chips(Activity myBookings) {
        ChipGroup group = myBookings.findViewById(R.id.filter_chip_group);
        List<String> chips = new ArrayList<>();
        // The texts keep the group's child order, so the assertions compare order as well as
        // content.
        for (int i = 0; i < group.getChildCount(); i++) chips.add(((Chip) group.getChildAt(i)).getText().toString());
        return chips;
    }

    /** 50 more upcoming bookings of car 1, a day apart from next week on, as the booking screen makes them. */
    private static void bookFiftyMore() {
        // The callbacks count successes here and the await lambda reads the count, so both sides
        // share one thread-safe counter.
        AtomicInteger booked = new AtomicInteger();
        for (int i = 0; i < 50; i++) {
            Calendar from = Calendar.getInstance();
            // The offsets run from 7 to 56 days, so each one-hour booking lies on its own day and
            // none overlaps another; for example, i = 0 books seven days from now.
            from.add(Calendar.DAY_OF_MONTH, 7 + i);
            // Cloning keeps from unchanged; adding the hour to from itself would move both ends of
            // the booking.
            Calendar until = (Calendar) from.clone();
            until.add(Calendar.HOUR_OF_DAY, 1);
            Api.getInstance().createBooking(context(), new Api.ParamsForCreateBookingBuilder().setCarId(1).setFrom(from).setUntil(until),
                    new Callback<Booking>() {
                        @Override
                        public void success(Booking booking) { booked.incrementAndGet(); }

                        @Override
                        public void failure(Error error, JSONObject response) { throw new AssertionError("booking failed: " + response); }
                    });
        }
        // Returns only once all 50 creations have called success.
        Backend.await(() -> booked.get() == 50);
    }

    @Test
    public void myBookingsPagesThroughTheTeamsBookingsFiltersThemByStateAndOpensOne() {
        // Together with the driver's four bookings this makes 54, more than one page.
        bookFiftyMore();
        Activity myBookings = Screens.open(new Intent(context(), MyBookingsActivity.class));
        RecyclerView list = myBookings.findViewById(R.id.recycler_view);

        // A page holds 50; the second comes when the end of the list is scrolled into view.
        Backend.await(() -> list.getAdapter().getItemCount() == 51);
        // 50 from the first page plus the remaining 4 from the second.
        assertEquals(54, rows(myBookings));

        // Filter: finished only.
        myBookings.findViewById(R.id.filter_settings_layout).performClick();
        // The intent the screen started is kept, because receiveResult must be given the same
        // request.
        Intent filterIntent = Screens.started(myBookings, BookingFilterSettingsActivity.class);
        Activity filters = Screens.open(filterIntent);
        RecyclerView filterList = filters.findViewById(R.id.recycler_view);
        // Waits for more than four bound rows, so the row with the Finished box exists before the
        // loop looks for it.
        Backend.await(() -> filterList.getChildCount() > 4);
        for (int i = 0; i < filterList.getChildCount(); i++) {
            CheckBox box = filterList.getChildAt(i).findViewById(R.id.check_box);
            // Rows without a check box, such as headers, give null and are skipped.
            if (box != null && box.getText().toString().equals("Finished")) box.performClick();
        }
        filters.findViewById(R.id.apply).performClick();
        // Passes the filter screen's result code and intent back to the bookings screen, which
        // then applies the filter.
        shadowOf(myBookings).receiveResult(filterIntent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        assertEquals(List.of("Finished"), chips(myBookings));
        // Only booking 4 is finished.
        assertEquals(1, rows(myBookings));

        // A tap opens the booking, which may be booked again as it is over.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_booking_layout).performClick();
        Intent details = Screens.started(myBookings, BookingDetailsActivity.class);
        // The details screen receives the tapped booking as a parcelable under this key.
        assertEquals(Integer.valueOf(4), ((Booking) details.getParcelableExtra("ARGUMENT_BOOKING")).id);
        // Finished bookings are opened with booking again allowed.
        assertTrue(details.getBooleanExtra("ARGUMENT_ALLOW_BOOKING_AGAIN", false));
    }

    @Test
    public void savedFiltersComeBackAsChipsAClosedChipDropsItsFilterAndTheDriversLogsPushKeepsOnlyItsOwn() {
        // The filters are stored before the screen opens, so the screen has to build its chips
        // from what is stored.
        BookingHelper.setMyBookingsFilters(context(), List.of(
                new FilterSettingsItem(EnumFilterSettingsCategory.BOOKING_STATE, "finished", true),
                new FilterSettingsItem(EnumFilterSettingsCategory.BOOKING_STATE, "not_yet_started", true)));

        Activity myBookings = Screens.open(new Intent(context(), MyBookingsActivity.class));
        assertEquals(List.of("Finished", "Upcoming"), chips(myBookings));
        // Finished and upcoming together cover all four of the driver's bookings.
        assertEquals(4, rows(myBookings));

        ChipGroup group = myBookings.findViewById(R.id.filter_chip_group);
        ((Chip) group.getChildAt(1)).performCloseIconClick();
        assertEquals(List.of("Finished"), chips(myBookings));
        assertEquals(1, rows(myBookings));
        // A freshly opened screen shows the same single chip, so closing the chip changed the
        // stored filters and not only the view.
        assertEquals(List.of("Finished"), chips(Screens.open(new Intent(context(), MyBookingsActivity.class))));

        // As the dashboard opens it for a push about incomplete drivers' logs.
        Activity openLogs = Screens.open(new Intent(context(), MyBookingsActivity.class)
                .putExtra(MyBookingsActivity.ARGUMENT_SHOW_OPEN_DRIVERS_LOGS, true));
        // With the extra, only the open-logs chip appears and the stored Finished filter is not
        // shown.
        assertEquals(List.of("Open driver logs"), chips(openLogs));
        // Booking 4 is the only one with an incomplete drivers' log.
        assertEquals(1, rows(openLogs));
    }

    @Test
    public void subscribingToTheCalendarCopiesTheDriversCalendarLink() {
        Activity myBookings = Screens.open(new Intent(context(), MyBookingsActivity.class));
        myBookings.findViewById(R.id.subscribe_calendar).performClick();

        ClipboardManager clipboard = (ClipboardManager) myBookings.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the path of user 1's calendar.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/calendar/users/1.ics"));
        // A dialog is shown as well as the copy.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
