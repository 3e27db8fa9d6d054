/*
 * Takes booking 7 on the box car through starting by slide, locking and unlocking, and ending, and
 * starts booking 1, a car with no hardware, through the mileage screen. Each test gets a fresh
 * BoxCar from setUp, which signs in and puts the box in reach; tearDown closes it. Screens are
 * walked with openBooking, next and back, and the looper is run through await, idle and
 * idleSeconds. Results are read from two sides: the box's loggedIn and reservationEnded flags, and
 * the booking as the backend holds it through Screens.booking. Setting car.inRange to false stops
 * idle from advertising the box, which is how the remote-fallback cases are reached.
 * runningBooking puts booking 7 into the running state before any screen opens.
 */
package de.torralix.fleetbutler.start;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.ncorti.slidetoact.SlideToActView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity;
import de.torralix.fleetbutler.activities.EndBookingActivity;
import de.torralix.fleetbutler.activities.IntermediateActionActivity;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.EnumLockState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A booking from the launcher, signed in, with the demo fleet's box car (booking 7) and the car
 * box stand-in in Bluetooth range: start the booking by sliding, lock and unlock during it, end
 * it; the remote way the app falls back to when the box does not answer; and the start of a car
 * without hardware (booking 1).
 */
@RunWith(RobolectricTestRunner.class)
public class BookingStartLockEndTest {

    /**
     * Rebuilt for each test, because its constructor resets the car library's process-wide state.
     */
    private BoxCar car;

    @Before
    public void setUp() throws Exception {
        car = new BoxCar();
    }

    @After
    public void tearDown() throws Exception {
        // Cancels all queued WorkManager work before stopping the servers, so a queued replay
        // cannot reach the next test's backend.
        car.close();
    }

    @Test
    public void slidingUnlocksTheCarOverBluetoothAndTheBookingRuns() {
        Activity booking = car.openBooking();
        // The wait is for a Bluetooth connection before the slide, so the start goes to the box
        // and not along the remote path.
        car.await(this::connected);

        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        // The box's loggedIn flag turns true when the app opens it over Bluetooth; the lock step
        // turns it false again.
        car.await(() -> car.box.loggedIn);
        car.await(() -> booking.findViewById(R.id.connection_progress_done).isShown());
        booking.findViewById(R.id.connection_progress_done).performClick();

        Activity steps = car.next(booking);
        assertEquals(BookingStartedStepsActivity.class, steps.getClass());
        // The start must also reach the backend, where booking 7 turns RUNNING.
        car.await(() -> Screens.booking(7).state == EnumBookingState.RUNNING);
    }

    @Test
    public void aCarWithoutHardwareStartsRemotelyWithTheMileageRead() {
        // Booking 1 has no box, so its card is picked by its plate and the "Start" text.
        Activity booking = car.openBooking("B-CF 101", "Start");
        booking.findViewById(R.id.booking_action_button).performClick();
        Activity start = car.next(booking);
        ((EditText) start.findViewById(R.id.mileage)).setText("15240");
        start.findViewById(R.id.start_button).performClick();
        // back delivers the start screen's result to the booking screen and resumes it, as the
        // system does when the top activity finishes.
        car.back(start, booking);

        car.await(() -> booking.findViewById(R.id.connection_progress_done).isShown());
        booking.findViewById(R.id.connection_progress_done).performClick();
        assertEquals(BookingStartedStepsActivity.class, car.next(booking).getClass());
        Booking started = Screens.booking(1);
        assertEquals(EnumBookingState.RUNNING, started.state);
        // The typed "15240" reaches the backend as exactly 15240f, so a delta of zero is enough.
        assertEquals(15240f, started.startMileage, 0f);
    }

    @Test
    public void withBluetoothOffTheSliderResetsAndTheCarStaysLocked() {
        // Bluetooth is switched off before the screen opens, so the slide cannot reach the box.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity booking = car.openBooking();

        SlideToActView slider = booking.findViewById(R.id.start_booking_slider);
        BoxCar.slide(slider);
        car.idle(Duration.ofSeconds(1));

        // The slider has gone back to its start, the box was not touched, and the backend still
        // shows booking 7 as not started.
        assertFalse(slider.isCompleted());
        assertFalse(car.box.loggedIn);
        assertEquals(EnumBookingState.NOT_YET_STARTED, Screens.booking(7).state);
    }

    @Test
    public void lockAndUnlockDuringTheBookingOverBluetooth() {
        // The booking is started first, so its screen offers the in-trip actions instead of the
        // start slider.
        car.runningBooking();
        Activity booking = car.openBooking();
        booking.findViewById(R.id.intermediate_action).performClick();
        Activity actions = car.next(booking);
        assertEquals(IntermediateActionActivity.class, actions.getClass());
        car.await(this::connected);

        actions.findViewById(R.id.lock_action_button).performClick();
        // A lock over Bluetooth clears the box's loggedIn flag, and the backend then reports the
        // central lock LOCKED.
        car.await(() -> !car.box.loggedIn);
        car.await(() -> Screens.booking(7).carState.centralLock == EnumLockState.LOCKED);

        // The unlock button is enabled only once the lock has finished, so the test waits for it
        // before tapping.
        car.await(() -> actions.findViewById(R.id.unlock_action_button).isEnabled());
        actions.findViewById(R.id.unlock_action_button).performClick();
        car.await(() -> car.box.loggedIn);
        car.await(() -> Screens.booking(7).carState.centralLock == EnumLockState.UNLOCKED);
    }

    @Test
    public void whenTheBoxIsOutOfReachTheWatchdogLocksAndUnlocksRemotely() {
        car.runningBooking();
        // Out of reach, idle no longer advertises the box, so no scan ever finds it.
        car.inRange = false;
        Activity booking = car.openBooking();
        booking.findViewById(R.id.intermediate_action).performClick();
        Activity actions = car.next(booking);

        actions.findViewById(R.id.lock_action_button).performClick();
        // After 15 seconds the car is still unlocked, so no remote lock has been sent yet; six
        // more seconds bring the total to 21, and the backend then reports LOCKED.
        car.idleSeconds(15);
        assertEquals(EnumLockState.UNLOCKED, Screens.booking(7).carState.centralLock);
        car.idleSeconds(6);
        car.await(() -> Screens.booking(7).carState.centralLock == EnumLockState.LOCKED);

        car.await(() -> actions.findViewById(R.id.unlock_action_button).isEnabled());
        actions.findViewById(R.id.unlock_action_button).performClick();
        // The same 21 seconds pass before the remote unlock; loggedIn is still the true value
        // runningBooking set, because the lock also went the remote way.
        car.idleSeconds(21);
        car.await(() -> Screens.booking(7).carState.centralLock == EnumLockState.UNLOCKED);
        assertTrue("the box never heard the app", car.box.loggedIn);
    }

    @Test
    public void whenTheBoxIsOutOfReachTheWatchdogStartsTheBookingRemotely() {
        car.inRange = false;
        Activity booking = car.openBooking();
        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        // A start that cannot reach the box goes to the backend after 21 seconds, and the box's
        // flag stays false.
        car.idleSeconds(21);
        car.await(() -> Screens.booking(7).state == EnumBookingState.RUNNING);
        assertFalse(car.box.loggedIn);
    }

    @Test
    public void endingWithTheRequirementsMetLocksTheCarAndFinishesTheBooking() {
        car.runningBooking();
        Activity booking = car.openBooking();
        booking.findViewById(R.id.booking_secondary_action).performClick();
        Activity end = car.next(booking);
        assertEquals(EndBookingActivity.class, end.getClass());
        car.await(this::connected);
        // Two more seconds of looper time pass after connecting, before the end button is tapped.
        car.idle(Duration.ofSeconds(2));

        end.findViewById(R.id.end_booking_button).performClick();
        // Ending goes through the box first and through the backend second: the box's reservation
        // ends, then booking 7 turns FINISHED.
        car.await(() -> car.box.reservationEnded);
        car.await(() -> Screens.booking(7).state == EnumBookingState.FINISHED);
        Screens.assertShows(end, end.getString(R.string.end_booking_finished_title));
    }

    @Test
    public void endingWithTheIgnitionOnIsRefused() {
        car.runningBooking();
        // The ignition is on before the screens open, so the end screen reads it when it connects.
        car.box.ignitionOn = true;
        Activity booking = car.openBooking();
        booking.findViewById(R.id.booking_secondary_action).performClick();
        Activity end = car.next(booking);
        car.await(() -> Screens.shows(end, end.getString(R.string.return_requirement_ignition_label)));

        Button endButton = end.findViewById(R.id.end_booking_button);
        // The unmet requirement keeps the end button disabled, and neither the box nor the backend
        // records an end.
        assertFalse(endButton.isEnabled());
        assertFalse(car.box.reservationEnded);
        assertEquals(EnumBookingState.RUNNING, Screens.booking(7).state);
    }

    private boolean connected() {
        // No helper exists before a screen has created one, so a null instance counts as not
        // connected.
        VehicleConnectionHelper helper = VehicleConnectionHelper.getCurrentInstance();
        return helper != null && helper.isConnected();
    }
}
