/*
 * Follows a driver from the dashboard through the account screen to the licence status, and on to
 * the digital or the manual check. Each test asserts on visible texts and then on what the backend
 * reports. attemptsLeft asks the backend directly for the remaining digital checks, so a used
 * attempt is seen apart from any screen. Each test signs in itself, with a different driver.
 */
package de.torralix.fleetbutler.payments;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.AccountActivity;
import de.torralix.fleetbutler.activities.DigitalLicenseCheckActivity;
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity;
import de.torralix.fleetbutler.activities.ManualLicenseCheckActivity;
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo;
import de.torralix.fleetbutler.models.GraphitiGenericResponse;
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;

import com.jumio.defaultui.JumioActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The driver's licence status from the account screen, the digital check (City Fleet asks
 * for consent first) and the manual entry. The demo driver's last check was declined, 2 of 3
 * attempts are left; Sam Second has used all 3.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    /**
     * Only running; each test chooses its driver through Backend.signIn.
     */
    @Rule
    public final Backend.Running backend = Backend.running();

    /** Dashboard, account, the licence row: the status screen. */
    private static Activity licenceStatus() {
        // Each step opens the next screen from the intent the previous screen started.
        Activity dashboard = Screens.dashboard();
        dashboard.findViewById(R.id.navigation_profile).performClick();
        Activity account = Screens.start(Screens.started(dashboard, AccountActivity.class));
        Screens.tap(account, "Driver's licence checked until");
        return Screens.start(Screens.started(account, DriverLicenseVerificationInfoActivity.class));
    }

    private static int attemptsLeft() {
        // The callback fills this holder: a plain local could not be assigned from the anonymous
        // class, and the holder passes the value to the polling below.
        AtomicReference<GraphitiDriverLicenseVerificationInfo> info = new AtomicReference<>();
        // Asks for the path driver_license_verifications/info with an empty parameter set built by
        // ParamsForGraphitiCallBuilder.
        new Api.GraphitiApi<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>().getGraphitiCallResults(Screens.context(),
                new GraphitiGenericResponse<>(GraphitiDriverLicenseVerificationInfo.class).getClassType(),
                List.of("driver_license_verifications", "info"), new ParamsForGraphitiCallBuilder().export(),
                new Callback<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>() {
                    @Override
                    public void success(GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo> data) { info.set(data.data); }
                });
        // Waits until the success callback has stored the data; only success is overridden here.
        Backend.await(() -> info.get() != null);
        return info.get().remainingNumberOfAttempts;
    }

    @Test
    public void aDigitalCheckStartedAfterTheConsentUsesOneAttemptAndIsThenBeingChecked() {
        Backend.signIn();
        Activity status = licenceStatus();
        // Before the check, the status shows a declined check and 2 attempts left.
        assertTrue(Launcher.visibleTexts(status).containsAll(List.of("Declined", "Attempts left", "2")));

        Screens.tap(status, "Verify driver's licence");
        Activity check = Screens.start(Screens.started(status, DigitalLicenseCheckActivity.class));
        assertTrue(Launcher.visibleTexts(check).contains("I agree that City Fleet has my licence and my face checked by its ID-verification partner."));
        // The start button stays disabled until consent is ticked.
        assertFalse(check.findViewById(R.id.start_button).isEnabled());
        ((CheckBox) check.findViewById(R.id.consent_checkbox)).setChecked(true);
        check.findViewById(R.id.start_button).performClick();
        Screens.settle();
        Intent verification = Screens.started(check, JumioActivity.class);
        // The verification activity is started and answered at once. Its result returns to the
        // check screen, which then finishes.
        Screens.answer(check, verification, Screens.start(verification));
        assertTrue(check.isFinishing());

        // Back on the status screen, it shows the new state of the check.
        Screens.comeBackTo(status);
        assertTrue(Launcher.visibleTexts(status).contains("Being checked"));
        // Starting the check used one of the two attempts: 2 becomes 1.
        assertEquals(1, attemptsLeft());
    }

    @Test
    public void withNoAttemptLeftTheManualCheckIsOfferedAndTheNumberEnteredThereIsKept() {
        // The second demo driver, who has no attempts left.
        Backend.signIn("sam.second@example.com", "Second-Demo-2024");
        Activity status = licenceStatus();
        assertTrue(Launcher.visibleTexts(status).containsAll(List.of("Declined", "Attempts left", "0")));

        Screens.tap(status, "Manual licence check");
        Activity manual = Screens.start(Screens.started(status, ManualLicenseCheckActivity.class));
        assertTrue(Launcher.visibleTexts(manual).contains("Your licence is checked every 90 days."));
        manual.findViewById(R.id.drivers_license_frame).performClick();
        // Typed in lower case into the input dialog the frame opens.
        Screens.enterInDialog("s0815x");

        assertTrue(Launcher.visibleTexts(manual).contains("S0815X"));
        // Kept upper case both on screen and in the account read back through Screens.account.
        assertEquals("S0815X", Screens.account().licenseNumber);
    }
}
