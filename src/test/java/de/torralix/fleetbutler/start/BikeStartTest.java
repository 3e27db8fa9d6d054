package de.torralix.fleetbutler.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity;
import de.torralix.fleetbutler.activities.UserPinActivity;
import de.torralix.fleetbutler.helper.UserPinHelper;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13 on Office Pool's pool bike (an Omni lock over Bluetooth, in a team with PIN security):
 * the start waits for the user PIN, and sliding unlocks the bike's lock and starts the booking.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeStartTest {

    private PoolBike bike;

    @Before
    public void setUp() throws Exception {
        bike = new PoolBike();
        UserPinHelper.saveUserPin(Screens.context(), PoolBike.PIN); // created at the onboarding
    }

    @After
    public void tearDown() throws Exception {
        bike.close();
    }

    @Test
    public void theStartWaitsForTheRightPin() {
        BookingDetailsActivity booking = bike.openBooking();
        View enterPin = booking.findViewById(R.id.enter_pin_button);
        assertTrue("the PIN button covers the slider", enterPin.isShown());

        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        bike.idle(Duration.ofSeconds(2));
        assertFalse("no unlock before the PIN", bike.lock.isUnlocked());

        enterPin.performClick();
        Intent ask = Screens.started(booking, UserPinActivity.class);
        assertTrue(ask.getBooleanExtra("ARGUMENT_PIN_ENTRY_MODE", false));
        Activity pin = Screens.open(ask);
        type(pin, "1111");
        assertFalse("a wrong PIN keeps the PIN screen", pin.isFinishing());
        assertNotEquals(1, shadowOf(pin).getResultCode());

        type(pin, PoolBike.PIN);
        assertTrue(pin.isFinishing());
        Screens.answer(booking, ask, pin);
        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        bike.await("the lock to open", bike.lock::isUnlocked);
    }

    @Test
    public void slidingUnlocksTheBikeLockAndTheBookingRuns() {
        UserPinHelper.saveLastSuccessfulPinEntryTimestamp(Screens.context()); // entered a minute ago
        BookingDetailsActivity booking = bike.openBooking();
        assertFalse(booking.findViewById(R.id.enter_pin_button).isShown());

        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        bike.await("the lock to open", bike.lock::isUnlocked);
        bike.await("the started state", () -> booking.findViewById(R.id.connection_progress_done).isShown());
        booking.findViewById(R.id.connection_progress_done).performClick();
        assertEquals(BookingStartedStepsActivity.class.getName(), Screens.nextStarted(booking).getComponent().getClassName());
        bike.await("the replayed start at the backend", () -> Screens.booking(bike.bookingId).state == EnumBookingState.RUNNING);
    }

    /** Types the digits into the PIN screen's field, one key at a time. */
    private static void type(Activity pinScreen, String digits) {
        EditText field = pinScreen.findViewById(R.id.pin_entry_dummy);
        for (char digit : digits.toCharArray()) field.append(String.valueOf(digit));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
