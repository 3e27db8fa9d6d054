/*
 * Drives the booking screens under Robolectric against a backend that the JUnit rule starts for
 * each test, with team 1 signed in beforehand. Each test walks a user's path by taking the intent
 * one screen launched, starting that screen, and answering its result to the screen that asked.
 * The order of started, start and answer calls therefore follows the order in which the screens
 * open and close. The static confirmation helper builds the purchase-confirmation intent that
 * ConfirmPurchaseTest also uses, and bookingScreen builds a booking-screen intent starting
 * tomorrow.
 */
package de.torralix.fleetbutler.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.CompoundButton;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.AvailabilityCalendarActivity;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.ChooseTimeRangeModalActivity;
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity;
import de.torralix.fleetbutler.activities.CreateBookingActivity;
import de.torralix.fleetbutler.activities.DriverDashboardActivity;
import de.torralix.fleetbutler.activities.PricingDetailsActivity;
import de.torralix.fleetbutler.activities.SearchOptionsActivity;
import de.torralix.fleetbutler.fragments.StationBasedConfirmBookingFragment;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import static de.torralix.fleetbutler.Backend.await;
import static de.torralix.fleetbutler.Launcher.visibleTexts;
import static de.torralix.fleetbutler.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking a car of the stand-in's demo fleet: search, the booking screen with the
 * availability calendar and the time picker, the purchase confirmation, book again and the switch
 * between private and business trips on the booking screen, a car's extras and its prices.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCarTest {
    /**
     * JUnit needs a rule field to be public, and as an instance field it is created anew for every
     * test method.
     */
    @Rule
    public final Backend.Running backend = Backend.running();

    @Before
    public void signedIn() throws Exception {
        // Runs after the rule has started the backend; tests that need the other team call
        // signIn(2) again on top of this sign-in.
        signIn(1);
    }

    @Test
    public void carFoundInTheSearchIsBookedForAFreeSlotOfTheCalendarAndTheBookingOpens() {
        // Booking 1 is the signed-in user's own next booking; its end time is where the free slot
        // picked below begins, and the later asserts compare against it.
        Booking ownNextBooking = booking(1);
        permissionsGranted();
        DriverDashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.search_button).performClick();
        Activity search = start(started(dashboard, SearchOptionsActivity.class));
        search.findViewById(R.id.search).performClick();
        // Waits for pending work so the result row exists before tapRow looks for it.
        settle();
        tapRow(search.findViewById(R.id.recycler_view), "Compact EV");
        // Kept in a variable because the booking screen's result is later answered to search with
        // this same request.
        Intent createRequest = started(search, CreateBookingActivity.class);
        Activity create = start(createRequest);

        // The calendar opens the picker on the searched period by itself; the user closes it and
        // takes the free slot after their own booking instead.
        create.findViewById(R.id.from_row).performClick();
        Intent calendarRequest = started(create, AvailabilityCalendarActivity.class);
        Activity calendar = start(calendarRequest);
        Intent firstPick = started(calendar, ChooseTimeRangeModalActivity.class);
        // A cancel with no data closes the picker that the calendar opened by itself, leaving the
        // calendar open for the row tap below.
        shadowOf(calendar).receiveResult(firstPick, Activity.RESULT_CANCELED, null);
        // The row label starts with the end time of booking 1 followed by an en dash, so this
        // picks the slot that begins when the user's own booking ends.
        tapRow(calendar.findViewById(R.id.recycler_view), PrintHelper.getTimeString(ownNextBooking.until) + " – ");
        Intent pick = started(calendar, ChooseTimeRangeModalActivity.class);
        Activity picker = start(pick);
        picker.findViewById(R.id.apply).performClick();
        // Results are answered innermost first: the picker's to the calendar, then the calendar's
        // to the booking screen, each with the request that screen was started with.
        answer(calendar, pick, picker);
        answer(create, calendarRequest, calendar);
        // The booking screen now shows booking 1's end as the start of the new period.
        assertTrue(visibleTexts(create).contains(PrintHelper.getDateTimeString(ownNextBooking.until)));

        create.findViewById(R.id.continue_button).performClick();
        Intent confirmRequest = started(create, ConfirmPurchaseActivity.class);
        Activity confirm = start(confirmRequest);
        assertTrue(visibleTexts(confirm).contains("Total price"));
        ((CompoundButton) confirm.findViewById(R.id.terms_and_conditions)).setChecked(true);
        confirm.findViewById(R.id.confirm_button).performClick();
        // The purchase completes asynchronously, so the test polls until the confirmation finishes
        // itself before its result is answered.
        await(confirm::isFinishing);
        answer(create, confirmRequest, confirm);
        // Answering the booking screen's result to search is what leads search to open the new
        // booking's details below.
        answer(search, createRequest, create);

        Activity details = start(started(search, BookingDetailsActivity.class));
        // The details screen receives the new booking as a parcel under ARGUMENT_BOOKING.
        Booking booked = details.getIntent().getParcelableExtra("ARGUMENT_BOOKING");
        assertEquals(EnumBookingState.NOT_YET_STARTED, booked.state);
        // Compared in whole minutes, since dividing millis by 60_000 drops seconds and
        // milliseconds: 10:30:15.400 and 10:30:00.000 give the same minute count.
        assertEquals(ownNextBooking.until.getTimeInMillis() / 60_000, booked.from.getTimeInMillis() / 60_000);
        assertTrue(visibleTexts(details).contains("Compact EV"));
    }

    @Test
    public void periodOverlappingAnotherBookingIsRefusedWithTheStandInsMessage() {
        // Starts now and lasts two hours on car 1, a period the backend refuses because it
        // overlaps another booking of that car.
        Activity confirm = start(confirmation(car(1), Calendar.getInstance(), 2));
        ((CompoundButton) confirm.findViewById(R.id.terms_and_conditions)).setChecked(true);
        confirm.findViewById(R.id.confirm_button).performClick();

        // The refusal shows on the confirmation itself; the screen stays open with the button
        // enabled, so the user can try again.
        await(() -> visibleTexts(confirm).contains("until overlaps another booking of this vehicle"));
        assertFalse(confirm.isFinishing());
        assertTrue(confirm.findViewById(R.id.confirm_button).isEnabled());
    }

    @Test
    public void extraSwitchedOnIsListedOnTheConfirmationAndBookedWithItsFee() {
        // Signing in again replaces the team-1 sign-in from signedIn for the rest of this test.
        signIn(2); // Office Pool: its estate car offers a child seat
        Activity create = start(bookingScreen(car(3)));
        // Tapping the extra's row switches it on.
        tapRow(create.findViewById(R.id.bookable_extras_recycler_view), "Child seat");

        create.findViewById(R.id.continue_button).performClick();
        Activity confirm = start(started(create, ConfirmPurchaseActivity.class));
        assertShows(confirm, "Selected extras", "Child seat");
        ((CompoundButton) confirm.findViewById(R.id.terms_and_conditions)).setChecked(true);
        confirm.findViewById(R.id.confirm_button).performClick();
        await(confirm::isFinishing);

        // The confirmed booking is read straight from the confirmation's result intent, since no
        // screen is answered here.
        Booking booked = shadowOf(confirm).getResultIntent().getParcelableExtra(StationBasedConfirmBookingFragment.RESULT_CONFIRMED_BOOKING);
        assertEquals("Child seat", booked.bookedExtras.get(0).name);
        // The booking is fetched again from the backend, so the fee is checked in its stored
        // pricing rather than in the returned parcel.
        assertTrue(booking(booked.id).pricing.details.stream().anyMatch(slot -> "Child seat".equals(slot.title)));
    }

    @Test
    public void pricesRowShowsTheCarsTariffForTheChosenUse() {
        signIn(2);
        Activity create = start(bookingScreen(car(3)));

        create.findViewById(R.id.prices_row).performClick();

        Activity prices = start(started(create, PricingDetailsActivity.class));
        // Waited for rather than asserted at once, as the tariff may still be loading when the
        // screen starts.
        awaitShows(prices, "Price per km");
    }

    @Test
    public void bookAgainOpensTheCalendarAtOnceAndItsSingleFreeSlotInThePicker() {
        Booking finished = booking(4);
        // Booking 4 is a finished booking; its car and trip kind seed the new booking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBookingActivity.class);
        // The extras of the booking screen's "book again".
        intent.putExtra("ARGUMENT_CAR", finished.car);
        intent.putExtra("ARGUMENT_IS_PRIVATE", finished.isPrivate);
        intent.putExtra("ARGUMENT_WITH_COST_CENTER", false);
        intent.putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE", false);
        // This flag makes the booking screen launch the availability calendar by itself, which the
        // next line picks up without any tap.
        intent.putExtra("ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY", true);
        Activity create = start(intent);

        Activity calendar = start(started(create, AvailabilityCalendarActivity.class));
        assertTrue(visibleTexts(calendar).contains("Available"));
        Intent pick = started(calendar, ChooseTimeRangeModalActivity.class);
        // car.id is an Integer and is unboxed for the compare; the default of -1 makes a missing
        // extra fail it.
        assertEquals((int) finished.car.id, pick.getIntExtra("ARGUMENT_CAR_ID", -1));
    }

    @Test
    public void bookAgainOnAPastBookingOfAStationBasedTeamOpensTheBookingScreenWithTheCustomerReference() {
        signIn(2); // Office Pool: station based, with the customer reference
        // Booking 5 is a cancelled booking of team 2.
        BookingDetailsActivity cancelled = openBooking(5);
        tap(cancelled, "Book again");

        Intent create = started(cancelled, CreateBookingActivity.class);
        // The id is compared against a boxed 3 because car.id is an Integer.
        assertEquals(Integer.valueOf(3), ((Car) create.getParcelableExtra("ARGUMENT_CAR")).id);
        // The default false makes a missing extra fail the assert, so only an explicit true
        // passes.
        assertTrue(create.getBooleanExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE", false));
    }

    @Test
    public void runningBookingIsSwitchedBetweenPrivateAndBusinessOnTheBookingScreen() {
        // The callback may run on another thread, so the booking is handed over through an
        // AtomicReference and polled for.
        AtomicReference<Booking> started = new AtomicReference<>();
        // Opening car 1 starts a trip, which gives the dashboard a booking in the Running state;
        // only success is overridden.
        Api.getInstance().openCar(RuntimeEnvironment.getApplication(), 1, new Api.ParamsForOpenCarBuilder(), new Callback<Booking>() {
            @Override
            public void success(Booking data) { started.set(data); }
        });
        await(() -> started.get() != null);
        permissionsGranted();
        DriverDashboardActivity dashboard = dashboard();
        tapRow(dashboard.findViewById(R.id.list_bookings), "Running");
        Activity details = start(started(dashboard, BookingDetailsActivity.class));

        tapRow(details.findViewById(R.id.booking_data), "Switch between private and business");

        // Booking 1 is fetched again on each poll until the backend stores it as not private.
        await(() -> !booking(1).isPrivate);
    }

    @Test
    public void timeRangeWhoseEndIsNotAfterItsStartIsNotTaken() {
        Calendar at = Calendar.getInstance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseTimeRangeModalActivity.class);
        // The same Calendar object is put as start and end, so the range has zero length, and an
        // end equal to its start is not after it.
        intent.putExtra("ARGUMENT_FROM_DATE", at);
        intent.putExtra("ARGUMENT_UNTIL_DATE", at);
        Activity picker = start(intent);

        picker.findViewById(R.id.apply).performClick();

        assertTrue(dialogTexts().contains("The end must be after the start."));
        // The picker stays open behind its error dialog instead of returning the range.
        assertFalse(picker.isFinishing());
    }

    /** The booking screen for a business trip from tomorrow. */
    private static Intent bookingScreen(Car car) {
        Calendar from = Calendar.getInstance();
        // Adding one day keeps the clock time, e.g. 14:05 today becomes 14:05 tomorrow; no end or
        // trip kind is set, leaving those to the booking screen.
        from.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBookingActivity.class);
        intent.putExtra("ARGUMENT_CAR", (Parcelable) car);
        intent.putExtra("ARGUMENT_FROM", from);
        return intent;
    }

    /** The purchase confirmation as the booking screen opens it, for hours from the start. */
    static Intent confirmation(Car car, Calendar from, int hours) {
        // Cloned so that adding hours moves only the end: with from at 10:00 and hours 2, until is
        // 12:00 while the caller's from stays at 10:00.
        Calendar until = (Calendar) from.clone();
        until.add(Calendar.HOUR_OF_DAY, hours);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPurchaseActivity.class);
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_CONFIRMATION_CONTEXT, ConfirmPurchaseActivity.EnumConfirmationContext.STATION_BASED_BOOKING);
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_CAR, (Parcelable) car);
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_FROM, from);
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_UNTIL, until);
        // Private with distance zero by default; business-trip tests overwrite ARGUMENT_IS_PRIVATE
        // and the cost-centre and customer-reference flags after calling this.
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_IS_PRIVATE, true);
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_PLANNED_DISTANCE, 0);
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_WITH_COST_CENTER, false);
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_WITH_CUSTOMER_REFERENCE, false);
        return intent;
    }
}
