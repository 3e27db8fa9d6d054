/*
 * Checks that a pool-bike booking starts only after the user's PIN or an accepted fingerprint, and
 * that sliding then opens the bike's lock and leads to a running booking. setUp gives each test a
 * fresh PoolBike and saves the PIN, so every test begins with a PIN set; tearDown closes the bike.
 * The tests drive the booking screen with clicks and BoxCar.slide and run the looper through
 * bike.idle and bike.await. They read the results from the lock, from the booking's state at the
 * backend and from the intents the screen started. Whether a PIN entry is still needed lives in
 * UserPinHelper's stored state, which the second test sets beforehand and the third checks
 * directly.
 */
package de.torralix.fleetbutler.start;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity;
import de.torralix.fleetbutler.activities.UserPinActivity;
import de.torralix.fleetbutler.helper.BiometricHelper;
import de.torralix.fleetbutler.helper.UserPinHelper;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starting a booking on Office Pool's pool bike (an Omni lock over Bluetooth, in a team with PIN
 * security): the start waits for the user PIN, and sliding unlocks the bike's lock and starts the
 * booking.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeStartTest {

    /**
     * Replaced in every setUp, so no lock state carries over between tests.
     */
    private PoolBike bike;

    @Before
    public void setUp() throws Exception {
        bike = new PoolBike();
        // Saved before any booking screen opens, so the screen finds a user PIN and asks for it.
        UserPinHelper.saveUserPin(Screens.context(), PoolBike.PIN); // created at the onboarding
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this even after a failed test, so the bike's resources are always released.
        bike.close();
    }

    @Test
    public void theStartWaitsForTheRightPin() {
        BookingDetailsActivity booking = bike.openBooking();
        View enterPin = booking.findViewById(R.id.enter_pin_button);
        assertTrue("the PIN button covers the slider", enterPin.isShown());

        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        bike.idle(Duration.ofSeconds(2));
        // Two seconds of looper time give any unlock started by the covered slide time to show, so
        // a false here means none was started.
        assertFalse("no unlock before the PIN", bike.lock.isUnlocked());

        enterPin.performClick();
        Intent ask = Screens.started(booking, UserPinActivity.class);
        // The booking screen asks the PIN screen for entry mode through this extra, not for
        // setting a new PIN.
        assertTrue(ask.getBooleanExtra("ARGUMENT_PIN_ENTRY_MODE", false));
        Activity pin = Screens.open(ask);
        // "1111" differs from PoolBike.PIN, so the PIN screen stays open and has not recorded
        // result code 1.
        type(pin, "1111");
        assertFalse("a wrong PIN keeps the PIN screen", pin.isFinishing());
        assertNotEquals(1, shadowOf(pin).getResultCode());

        type(pin, PoolBike.PIN);
        assertTrue(pin.isFinishing());
        // The PIN screen's result is handed back to the booking screen; only after that does a
        // slide count.
        Screens.answer(booking, ask, pin);
        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        bike.await("the lock to open", bike.lock::isUnlocked);
    }

    @Test
    public void slidingUnlocksTheBikeLockAndTheBookingRuns() {
        UserPinHelper.saveLastSuccessfulPinEntryTimestamp(Screens.context()); // entered a minute ago
        BookingDetailsActivity booking = bike.openBooking();
        // The entry timestamp saved just before counts as recent, so no PIN button covers the
        // slider.
        assertFalse(booking.findViewById(R.id.enter_pin_button).isShown());

        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        bike.await("the lock to open", bike.lock::isUnlocked);
        bike.await("the started state", () -> booking.findViewById(R.id.connection_progress_done).isShown());
        // The done view appears once the start has gone through, and tapping it moves on to the
        // started-steps screen.
        booking.findViewById(R.id.connection_progress_done).performClick();
        assertEquals(BookingStartedStepsActivity.class.getName(), Screens.nextStarted(booking).getComponent().getClassName());
        // The backend's copy of the booking is polled until it reports RUNNING, so the start must
        // have reached the server.
        bike.await("the replayed start at the backend", () -> Screens.booking(bike.bookingId).state == EnumBookingState.RUNNING);
    }

    @Test
    public void withBiometricsAllowedTheFingerprintOpensTheSliderInsteadOfThePin() throws Exception {
        // Biometrics allowed before, as the PIN slide or the team profile leave it: a fingerprint
        // enrolled, the prompt's key in the keystore under the stored name, the switch on.
        Screens.installKeystore();
        ShadowBiometricManager biometrics = Shadow.extract(Screens.context().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        String keyName = "1700000000000";
        // Creating the encryption crypto object puts the key into the installed keystore under
        // keyName; a null result fails the test before the booking opens.
        assertNotNull(new BiometricHelper(keyName).getEncryptionCryptoObject());
        // The name is stored so the app can find the same key when the prompt opens.
        BiometricHelper.saveLastUsedCipherKeyName(Screens.context(), keyName);
        UserPinHelper.setIsBiometricAllowed(Screens.context(), true);

        BookingDetailsActivity booking = bike.openBooking();
        View enterPin = booking.findViewById(R.id.enter_pin_button);
        assertTrue("the start button covers the slider", enterPin.isShown());

        // Cancelled: neither the PIN screen nor the slider.
        enterPin.performClick();
        // With biometrics allowed, the button opens the fingerprint prompt instead of the PIN
        // screen.
        bike.await("the fingerprint prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertEquals("Start booking", String.valueOf(ShadowBiometricPrompt.getCurrentPrompt().getTitle()));
        // Cancelling runs the prompt's negative-button listener, the same path a user's tap takes.
        tapCancel(ShadowBiometricPrompt.getCurrentPrompt());
        bike.await("the prompt to close", () -> ShadowBiometricPrompt.getCurrentPrompt() == null);
        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        // As in the first test, two seconds of looper time would show an unlock if one had
        // started.
        bike.idle(Duration.ofSeconds(2));
        assertFalse("no unlock after a cancelled scan", bike.lock.isUnlocked());
        assertTrue(enterPin.isShown());
        // A cancelled scan still leaves a PIN entry needed.
        assertTrue(UserPinHelper.isPinEntryNeeded(booking));
        // getNextStartedActivity removes each intent as it returns it, so the loop drains all
        // intents started so far and ends on null; an intent without a component compares as null.
        for (Intent next; (next = shadowOf(booking).getNextStartedActivity()) != null; ) {
            assertNotEquals("no PIN screen", UserPinActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }

        // Scanned: the slider opens and sliding unlocks the lock, the PIN never asked for.
        enterPin.performClick();
        bike.await("the fingerprint prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A successful scan is what uncovers the slider and clears the need for a PIN entry.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        bike.await("the slider uncovered", () -> !enterPin.isShown());
        assertFalse(UserPinHelper.isPinEntryNeeded(booking));
        BoxCar.slide(booking.findViewById(R.id.start_booking_slider));
        bike.await("the lock to open", bike.lock::isUnlocked);
        // This loop checks only the intents started since the first drain, in other words after
        // the successful scan.
        for (Intent next; (next = shadowOf(booking).getNextStartedActivity()) != null; ) {
            assertNotEquals("no PIN screen", UserPinActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    /** Types the digits into the PIN screen's field, one key at a time. */
    private static void type(Activity pinScreen, String digits) {
        EditText field = pinScreen.findViewById(R.id.pin_entry_dummy);
        // Each digit is appended separately, so the field's text listeners fire once per key, as
        // they do when typing.
        for (char digit : digits.toCharArray()) field.append(String.valueOf(digit));
        // Runs the work the typing queued on the main looper before the caller checks isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the prompt's "Cancel" button, as the system's prompt does: its listener runs on its executor. */
    private static void tapCancel(BiometricPrompt prompt) throws Exception {
        // The cancel listener and its executor are held only in private fields of BiometricPrompt;
        // if a field name is missing on this platform, getDeclaredField throws and the test fails.
        Field info = BiometricPrompt.class.getDeclaredField("mNegativeButtonInfo");
        info.setAccessible(true);
        Object button = info.get(prompt);
        Field executor = button.getClass().getDeclaredField("executor");
        Field listener = button.getClass().getDeclaredField("listener");
        executor.setAccessible(true);
        listener.setAccessible(true);
        DialogInterface.OnClickListener onClick = (DialogInterface.OnClickListener) listener.get(button);
        ((Executor) executor.get(button)).execute(() -> onClick.onClick(null, DialogInterface.BUTTON_NEGATIVE));
    }
}
