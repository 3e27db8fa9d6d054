/*
 * Takes the team-profile biometrics switch from the tap to the enabled state. Before the profile
 * opens, the test installs a keystore, marks biometrics as available and saves a PIN. The switch
 * first starts UserPinActivity, where the test types the saved PIN. The result of that screen is
 * handed back with receiveResult, and the profile then shows a BiometricPrompt whose cipher key
 * sits in the AndroidKeyStore. Only after the prompt succeeds does UserPinHelper report biometrics
 * as allowed, and the profile then shows a confirmation dialog and a checked switch.
 */
package de.torralix.fleetbutler.profile;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.TeamSpecificProfileActivity;
import de.torralix.fleetbutler.activities.UserPinActivity;
import de.torralix.fleetbutler.helper.BiometricHelper;
import de.torralix.fleetbutler.helper.UserPinHelper;

import java.security.KeyStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The biometrics switch of a team profile, on a phone with an enrolled fingerprint and the
 * keystore: the driver switches it on, confirms with the PIN, touches the sensor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TeamProfileBiometricsTest {
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    @After
    public void clearAppSettings() {
        Screens.clearAppSettings();
    }

    @Test
    public void biometricsAreSwitchedOnWithThePinAndAFingerprint() throws Exception {
        // Installed first, because the check further down loads the AndroidKeyStore and expects
        // the prompt's key to be in it.
        Screens.installKeystore();
        // A fingerprint enrolled on the phone.
        ShadowBiometricManager biometrics = Shadow.extract(Screens.context().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        // The same digits are typed on the PIN screen below.
        UserPinHelper.saveUserPin(Screens.context(), "2580");
        Activity teamProfile = Screens.teamProfile("Office Pool"); // a team with PIN security
        assertEquals(TeamSpecificProfileActivity.class, teamProfile.getClass());

        Screens.tap(teamProfile, "Unlock with biometrics");
        Intent pinRequest = Screens.nextStarted(teamProfile);
        Activity pinEntry = Screens.start(pinRequest);
        assertEquals(UserPinActivity.class, pinEntry.getClass());
        Screens.assertShows(pinEntry, "Enter your PIN to allow unlocking with biometrics.");
        EditText field = pinEntry.findViewById(R.id.pin_entry_dummy);
        // Digits are appended one at a time, as key presses would arrive; after settling, the PIN
        // screen has finished with no confirm button pressed.
        for (char digit : "2580".toCharArray()) field.append(String.valueOf(digit));
        Screens.settle();
        assertTrue(pinEntry.isFinishing());
        shadowOf(teamProfile).receiveResult(pinRequest, shadowOf(pinEntry).getResultCode(), shadowOf(pinEntry).getResultIntent());
        Screens.settle();

        assertNotNull("the fingerprint prompt is shown", ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals("Confirm your identity", String.valueOf(ShadowBiometricPrompt.getCurrentPrompt().getTitle()));
        // Still false while the prompt is open: entering the PIN alone does not allow biometrics.
        assertFalse(UserPinHelper.isBiometricAllowed(teamProfile));
        KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
        keystore.load(null);
        assertTrue("the prompt's key is in the keystore", keystore.containsAlias(BiometricHelper.getLastUsedCipherKeyName(teamProfile)));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Waits for the allowance to be recorded instead of asserting it at the moment the prompt
        // reports success.
        Backend.await("biometrics allowed", () -> UserPinHelper.isBiometricAllowed(teamProfile));
        Screens.settle();

        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("Biometrics enabled"));
        assertTrue(((CompoundButton) Screens.withText(teamProfile, "Unlock with biometrics")).isChecked());
    }
}
