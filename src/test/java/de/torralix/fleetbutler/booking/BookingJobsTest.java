/*
 * Drives the booking screens end to end under Robolectric against the signed-in test backend.
 * Opening a booking shows its rows and centres the map on its vehicle. A new end picked in the
 * time-range modal is saved, and cancelling takes two confirmations. The vehicle rows open the
 * features, insurance, fee and return-area screens. Each test opens a booking with
 * Screens.openBooking and acts on it by its visible text. It then reads the stored booking back
 * with Screens.booking to check what changed. Activities started for a result are launched by
 * hand, and their result is passed back to the booking screen.
 */
package de.torralix.fleetbutler.booking;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.CarFeaturesActivity;
import de.torralix.fleetbutler.activities.ChooseTimeRangeModalActivity;
import de.torralix.fleetbutler.activities.InsuranceDetailsActivity;
import de.torralix.fleetbutler.activities.PricingDetailsActivity;
import de.torralix.fleetbutler.activities.ReturnLocationsActivity;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import static de.torralix.fleetbutler.Screens.assertShows;
import static de.torralix.fleetbutler.Screens.awaitShows;
import static de.torralix.fleetbutler.Screens.openBooking;
import static de.torralix.fleetbutler.Screens.shows;
import static de.torralix.fleetbutler.Screens.start;
import static de.torralix.fleetbutler.Screens.tap;
import static de.torralix.fleetbutler.Screens.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking jobs against the backend stand-in, signed in as the demo driver (team 1): view a
 * booking, change its end, cancel it with the confirmation round, and the car information its rows
 * open. A tall screen, so that every row of a booking is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BookingJobsTest {
    /**
     * Backend.signedIn gives a JUnit rule that wraps each test method. The tests rely on it for
     * the bookings, teams and signed-in driver they read.
     */
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    @Before
    public void playServicesInstalled() throws Exception {
        // Runs before each test because the booking screen hosts a MapView that the tests use.
        Screens.installPlayServices();
    }

    @Test
    public void aBookingOfTheStandInShowsItsRowsAndItsVehicleOnTheMap() {
        BookingDetailsActivity screen = openBooking(1);

        assertShows(screen, "Compact EV", "B-CF 101", "Expected costs: 14,50 €, 30 km incl.*", "Each additional km: 0,25 €", "Adjust time", "Cancel booking");

        MapView map = screen.findViewById(R.id.map);
        assertEquals(View.VISIBLE, map.getVisibility());
        AtomicReference<GoogleMap> googleMap = new AtomicReference<>();
        // getMapAsync hands over the map through a callback, so the reference is filled later.
        // Backend.await polls until it is set before the camera is read.
        map.getMapAsync(googleMap::set);
        Backend.await(() -> googleMap.get() != null);
        // The camera must sit on the vehicle's position to within 1e-4 degrees on each axis, at
        // zoom 16.
        assertEquals(52.5251, googleMap.get().getCameraPosition().target.latitude, 1e-4);
        assertEquals(13.3694, googleMap.get().getCameraPosition().target.longitude, 1e-4);
        assertEquals(16f, googleMap.get().getCameraPosition().zoom, 0.01f);
    }

    @Test
    public void aNewEndTimeIsSaved() {
        BookingDetailsActivity screen = openBooking(2);
        // Cloned so that adding the hour does not change the Calendar held by the returned
        // booking. The new end is one hour after the stored one.
        Calendar newUntil = (Calendar) Screens.booking(2).until.clone();
        newUntil.add(Calendar.HOUR_OF_DAY, 1);

        tap(screen, "Until");
        // Until starts the picker for a result, so the request is taken from the shadow and the
        // picker is launched by hand. The request's intent is kept to pair with the result later.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = start(request.intent);
        assertEquals(ChooseTimeRangeModalActivity.class, picker.getClass());
        // The end's picker opens by itself: a date, then a time.
        Screens.pick(newUntil);
        // Apply must finish the picker. Its result code and intent are then delivered to the
        // booking screen by hand, because Robolectric passes no results between activities by
        // itself.
        picker.findViewById(R.id.apply).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        awaitShows(screen, Screens.shownDateTime(newUntil));
        // Both ends are divided by 60 000 ms, so only the minute has to match and seconds or
        // milliseconds are ignored.
        assertEquals(newUntil.getTimeInMillis() / 60_000, Screens.booking(2).until.getTimeInMillis() / 60_000);
    }

    @Test
    public void cancelAsksForConfirmationWhenTheStandInSaysSoThenCancels() {
        // Booking 1 starts in 10 minutes: team 1 charges a late cancellation up to a day before.
        BookingDetailsActivity screen = openBooking(1);

        tap(screen, "Cancel booking");
        yes("Do you really want to cancel this booking?");
        // Checked between the two answers: after the first yes alone the booking is still
        // NOT_YET_STARTED. Only the second yes, to the question that names the fee, cancels it.
        assertEquals(EnumBookingState.NOT_YET_STARTED, Screens.booking(1).state);
        yes("Cancelling now costs 5,00 €. Do you want to cancel anyway?");

        // After the second yes the screen reports the cancellation. The stored state becomes
        // CANCELLED and the cancel row is gone.
        awaitShows(screen, "This booking was cancelled.\nThe car is available again.");
        assertEquals(EnumBookingState.CANCELLED, Screens.booking(1).state);
        assertFalse(shows(screen, "Cancel booking"));
    }

    @Test
    public void theVehicleRowsOpenItsFeaturesInsurancesFeesAndReturnAreasFromTheStandIn() {
        BookingDetailsActivity screen = openBooking(1);

        tap(screen, "Navigation");
        // Each vehicle row starts its screen without a result. The next started intent is launched
        // and checked by its class and its text.
        Activity features = start(shadowOf(screen).getNextStartedActivity());
        assertEquals(CarFeaturesActivity.class, features.getClass());
        assertShows(features, "Vehicle features", "Navigation", "Child seat");

        tap(screen, "Insurance");
        Activity insurances = start(shadowOf(screen).getNextStartedActivity());
        assertEquals(InsuranceDetailsActivity.class, insurances.getClass());
        assertShows(insurances, "Fully comprehensive", "Deductible: 500,00 €", "The minimum age for this vehicle is 21 years.");

        tap(screen, "Fees");
        Activity fees = start(shadowOf(screen).getNextStartedActivity());
        assertEquals(PricingDetailsActivity.class, fees.getClass());
        // awaitShows waits until the fee rows are there. The other rows are then asserted at once.
        awaitShows(fees, "Late cancellation");
        assertShows(fees, "Up to 1 day before the start", "5,00 €", "From 15 minutes after the end", "10,00 €");

        // The running booking 3 (team 2) has two return areas; the dashboard selects its team first.
        Api.getInstance().setSelectedTeam(screen, Screens.team(2));
        BookingDetailsActivity running = openBooking(3);
        tap(running, "Return areas");
        Activity areas = start(shadowOf(running).getNextStartedActivity());
        assertEquals(ReturnLocationsActivity.class, areas.getClass());
        assertShows(areas, "Return areas", "Office Garage", "Main Station");
        tap(areas, "Main Station");
        // Tapping an area starts navigation. Its data must be a google.navigation URI with the
        // area's coordinates and mode d, and extra digits are allowed after the fourth decimal.
        String navigation = shadowOf(areas).getNextStartedActivity().getDataString();
        assertTrue(navigation, navigation.matches("google\\.navigation:q=52\\.5251\\d*,13\\.3694\\d*&mode=d"));
    }
}
