/*
 * Drives the onboarding and PIN screens under Robolectric against a running test backend, acting
 * as a person would: it clicks views, types digits and advances the main looper. Before every test
 * the @Before method stores a fresh sign-in in session, and each test then picks a team through
 * selectTeam, which decides whether the PIN slides and checks apply. The private helpers at the
 * end hold the shared steps. launch follows the routing from the launcher, allowAndGrant answers a
 * permission request, and typePin and reAuthenticate feed the PIN and password screens. age
 * rewrites stored time stamps, so the time-out rules can be tested without waiting.
 */
package de.torralix.fleetbutler.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.IntroActivity;
import de.torralix.fleetbutler.activities.NotificationPermissionActivity;
import de.torralix.fleetbutler.activities.UserPinActivity;
import de.torralix.fleetbutler.activities.UserReAuthenticationActivity;
import de.torralix.fleetbutler.helper.BiometricHelper;
import de.torralix.fleetbutler.helper.UserPinHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Team;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static de.torralix.fleetbutler.Screens.answer;
import static de.torralix.fleetbutler.Screens.assertOpens;
import static de.torralix.fleetbutler.Screens.launcherIntent;
import static de.torralix.fleetbutler.Screens.nextStarted;
import static de.torralix.fleetbutler.Screens.open;
import static de.torralix.fleetbutler.Screens.start;
import static de.torralix.fleetbutler.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Onboarding after the sign-in (permission slides, PIN, biometrics offer), PIN entry and
 * re-authentication. The demo driver is signed in through a session stored earlier; team 2
 * ("Office Pool") asks for PIN security, team 1 does not.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Held as a class name rather than a class literal and compared with getClass().getName();
     * launch stops on it, and the tests use it to recognise the dashboard after routing.
     */
    private static final String DASHBOARD = "de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity";

    /**
     * The application context: the PIN preferences, the selected team and the granted permissions
     * are read and written through it, so what the screens store is what the assertions see.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final Backend.Running backend = Backend.running();
    /**
     * Set anew before every test by signIn, so each test has its own sign-in response and its list
     * of available teams.
     */
    private SignInResponse session;

    @Before
    public void signIn() throws Exception {
        session = Backend.signIn();
    }

    /**
     * Walks the teams of the sign-in and stores the one with the given id as selected. With no
     * match nothing is stored and any earlier selection stays; with a repeated id the last match
     * wins. The tests call it before launch, so the screens open with the chosen team.
     */
    private void selectTeam(int id) {
        for (Team team : session.availableTeams) {
            if (team.id == id) Api.getInstance().setSelectedTeam(context, team);
        }
    }

    // ---- the job, from the launcher

    @Test
    public void firstStartWalksThePermissionAndPinSlidesAndLandsOnTheDashboard() {
        // Team 2 has PIN security, so the intro ends with the PIN slide after the three permission
        // slides.
        selectTeam(2);
        Activity intro = launch();
        assertEquals(IntroActivity.class, intro.getClass());

        // On each permission slide the title is checked, then allowAndGrant taps Allow and grants
        // the request; the check of the next title shows that the slide moved on.
        for (String slide : new String[]{"Location", "Nearby devices", "Notifications"}) {
            assertEquals(slide, text(intro, R.id.title));
            allowAndGrant(intro);
        }
        // After the three permission slides comes the PIN slide, recognised by its string resource
        // rather than a literal.
        assertEquals(intro.getString(R.string.intro_screen_pin_title_label), text(intro, R.id.title));
        typePin(intro, "2580");
        intro.findViewById(R.id.save_button).performClick();

        // The session is older than the sign-in the PIN needs: the password is asked for first.
        reAuthenticate(intro, Backend.PASSWORD);
        // Biometrics are offered; under Robolectric there is no keystore, so the driver declines.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Advances the main looper clock by three seconds so that work the intro posts with a
        // delay can run; the finish and the next start checked below are only seen after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(intro.isFinishing());
        // nextStarted takes the intent the intro started and start opens it; the opened screen
        // must be the dashboard.
        assertEquals(DASHBOARD, start(nextStarted(intro)).getClass().getName());
        // Checked on the application context, which allowAndGrant granted them on. This holds only
        // because every slide's request went through that helper.
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS}) {
            assertEquals(PackageManager.PERMISSION_GRANTED, context.checkSelfPermission(permission));
        }
        // The PIN was stored: no new PIN is needed, and the typed digits match it.
        assertFalse(UserPinHelper.isPinCreationNeeded(context));
        assertTrue(UserPinHelper.checkEnteredPin(context, "2580"));
    }

    /**
     * Same path as the first test, but on a phone that can authenticate. Accepting the offer must
     * show the fingerprint prompt with its key already in the keystore, and biometrics may only be
     * allowed once the prompt succeeds.
     */
    @Test
    public void acceptingTheBiometricsOfferWithAFingerprintAllowsBiometrics() throws Exception {
        // A phone with an enrolled fingerprint and its keystore, the permissions granted before:
        // the intro is the PIN slide alone.
        Screens.installKeystore();
        // The shadow of the system BiometricManager; setCanAuthenticate(true) makes the phone
        // report a usable biometric.
        ShadowBiometricManager biometrics = Shadow.extract(context.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        // With the permissions granted beforehand, the permission slides are left out, so the
        // first slide the test sees is the PIN slide.
        Screens.permissionsGranted();
        selectTeam(2);
        Activity intro = launch();
        assertEquals(intro.getString(R.string.intro_screen_pin_title_label), text(intro, R.id.title));
        typePin(intro, "2580");
        intro.findViewById(R.id.save_button).performClick();
        reAuthenticate(intro, Backend.PASSWORD);

        Screens.yes("Do you want to use biometrics instead of your PIN to start bookings?");
        // The prompt appears asynchronously after the answer, so the test polls for it instead of
        // reading it at once.
        Backend.await("the fingerprint prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertEquals("Confirm your identity", String.valueOf(ShadowBiometricPrompt.getCurrentPrompt().getTitle()));
        // Before the prompt succeeds, the stored flag must still be off; accepting the offer alone
        // is not enough.
        assertFalse("not before the fingerprint", UserPinHelper.isBiometricAllowed(context));
        // An AndroidKeyStore instance must be loaded, here with no parameters, before
        // containsAlias can be called. The alias asked for is the name BiometricHelper recorded
        // for the last cipher key.
        KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
        keystore.load(null);
        assertTrue("the prompt's key is in the keystore", keystore.containsAlias(BiometricHelper.getLastUsedCipherKeyName(context)));

        // Reports a successful fingerprint to the shown prompt. The flag is set after it
        // asynchronously, hence the wait below rather than an immediate assertion.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Backend.await("biometrics allowed", () -> UserPinHelper.isBiometricAllowed(context));
        Screens.settle();
        // On failure, the message lists every dialog text that was shown.
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("Biometrics enabled"));
        // As in the first test, three seconds of looper time let the delayed finish and the
        // dashboard start happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(intro.isFinishing());
        assertEquals(DASHBOARD, start(nextStarted(intro)).getClass().getName());
        assertTrue(UserPinHelper.checkEnteredPin(context, "2580"));
    }

    // ---- rules

    @Test
    public void introIsShownOnlyWhileAViewIsStillToBeShownOnce() {
        // Team 1 has no PIN security: the notification slide alone brings the intro, with the
        // missing permissions along.
        selectTeam(1);
        Activity intro = launch();
        assertEquals(IntroActivity.class, intro.getClass());
        // slideTitles pages through to the end so that the intro finishes; the next launch depends
        // on the intro having been shown in full once.
        assertEquals(List.of("Location", "Nearby devices", "Notifications"), slideTitles(intro));

        // Shown once is enough: missing permissions alone bring no intro.
        assertEquals(DASHBOARD, launch().getClass().getName());

        // A team with PIN security brings it back for the PIN, the permissions still missing.
        selectTeam(2);
        // The list ends with the PIN slide instead of Notifications: the notification slide, seen
        // once, is not offered again, while the two permissions still missing are.
        intro = launch();
        assertEquals(IntroActivity.class, intro.getClass());
        assertEquals(List.of("Location", "Nearby devices", intro.getString(R.string.intro_screen_pin_title_label)), slideTitles(intro));
    }

    /**
     * Back on the intro skips its slides. The dashboard then opens the notification permission
     * screen on its own, which grants and finishes with result code 3, labelled
     * GOT_PERMISSION_RESULT in the assertion message.
     */
    @Test
    public void backOnTheIntroLeavesTheNotificationsToThePromptOfTheDashboard() {
        selectTeam(1);
        Activity intro = launch();
        intro.onBackPressed();

        Activity dashboard = start(nextStarted(intro));
        Activity permission = start(started(dashboard, NotificationPermissionActivity.class));
        assertEquals("Notifications", text(permission, R.id.title));
        allowAndGrant(permission);
        assertTrue(permission.isFinishing());
        assertEquals("GOT_PERMISSION_RESULT", 3, shadowOf(permission).getResultCode());
    }

    /**
     * Five wrong attempts are allowed. Each wrong PIN lowers the counter shown, the info text
     * appears only at one attempt left, and the fifth wrong PIN locks the entry and sends the
     * driver to the password.
     */
    @Test
    public void wrongPinsCountDownTheAttemptsAndLockOutUntilThePasswordIsGiven() {
        selectTeam(2);
        // The PIN is saved directly, so the entry has one to compare against without going through
        // the creation slides.
        UserPinHelper.saveUserPin(context, "2580");
        // The PIN gate of a booking start opens the entry like this.
        Activity entry = open(new Intent(context, UserPinActivity.class).putExtra("ARGUMENT_PIN_ENTRY_MODE", true));
        assertEquals("5 attempts left", text(entry, R.id.pin_attempts_title));

        // Worked through: the first wrong PIN shows "4 attempts left", and so on down to "1
        // attempt left", the singular form, where the info text becomes visible. That makes four
        // wrong PINs in this loop.
        for (int left = 4; left >= 1; left--) {
            typePin(entry, "1111");
            assertEquals(left == 1 ? "1 attempt left" : left + " attempts left", text(entry, R.id.pin_attempts_title));
            assertEquals(left == 1, entry.findViewById(R.id.pin_attempts_info_text).isShown());
        }
        // peekNextStartedActivity looks without consuming, so the intent started by the fifth
        // wrong PIN is still the next one below.
        assertNull("no re-authentication before the last attempt", shadowOf(entry).peekNextStartedActivity());

        typePin(entry, "1111");
        Intent reAuthentication = shadowOf(entry).peekNextStartedActivity();
        assertEquals(UserReAuthenticationActivity.class.getName(), reAuthentication.getComponent().getClassName());
        assertTrue(reAuthentication.getBooleanExtra(UserReAuthenticationActivity.ARGUMENT_TOO_MANY_ATTEMPTS_MODE, false));
        // The lockout is checked through the helper itself: the stored PIN is refused while the
        // attempts are used up.
        assertFalse("locked out: even the right PIN is refused", UserPinHelper.checkEnteredPin(context, "2580"));

        // The password gives a fresh start: a new PIN is created and ends the entry as a success.
        reAuthenticate(entry, Backend.PASSWORD);
        // After the password, the same entry activity switches to the reset-PIN slide instead of
        // finishing.
        assertEquals(entry.getString(R.string.intro_screen_reset_pin_title_label), text(entry, R.id.title));
        typePin(entry, "4711");
        entry.findViewById(R.id.save_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(entry.isFinishing());
        // The entry ends with result code 1, which is what the opener of the PIN gate receives as
        // success.
        assertEquals(1, shadowOf(entry).getResultCode());
        assertTrue(UserPinHelper.checkEnteredPin(context, "4711"));
        assertFalse(UserPinHelper.checkEnteredPin(context, "2580"));
    }

    /**
     * A wrong password leaves the lockout in place. The only way out is then "later", which ends
     * the prompt with RESULT_LATER.
     */
    @Test
    public void aWrongPasswordKeepsTheLockOut() {
        selectTeam(2);
        UserPinHelper.saveUserPin(context, "2580");
        // Five recorded wrong attempts put the stored counter at the lockout before the entry is
        // even opened.
        for (int i = 0; i < 5; i++) UserPinHelper.increaseNumberOfIncorrectPinAttempts(context);
        Activity entry = open(new Intent(context, UserPinActivity.class).putExtra("ARGUMENT_PIN_ENTRY_MODE", true));

        // Opened already locked out, it asks for the password at once.
        Intent intent = nextStarted(entry);
        assertTrue(intent.getBooleanExtra(UserReAuthenticationActivity.ARGUMENT_TOO_MANY_ATTEMPTS_MODE, false));
        Activity reAuthentication = open(intent);
        ((EditText) reAuthentication.findViewById(R.id.password)).setText("Fleet-Demo-2023");
        reAuthentication.findViewById(R.id.confirm).performClick();
        // The confirm button is enabled again once the refused request has come back; that is the
        // signal the test waits for.
        Backend.await(() -> reAuthentication.findViewById(R.id.confirm).isEnabled());
        // One more second of looper time lets any delayed reaction run, so that the not-finishing
        // check below means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(reAuthentication.isFinishing());
        assertTrue(UserPinHelper.shouldPreventUserFromEnteringMorePins(context));
        reAuthentication.findViewById(R.id.later).performClick();
        assertEquals(UserReAuthenticationActivity.RESULT_LATER, shadowOf(reAuthentication).getResultCode());
    }

    /**
     * Uses age to move the stored time stamps to just inside and just outside the time-outs. The
     * checks below then switch on an age of 14 versus 16 minutes instead of on real waiting.
     */
    @Test
    public void theTimeOutsOfBuildConfigBoundThePinAndTheSignIn() {
        selectTeam(2);
        UserPinHelper.saveUserPin(context, "2580");
        // The PIN is saved but has never been entered.
        assertTrue("no entry yet", UserPinHelper.isPinEntryNeeded(context));

        // A correct entry holds for PIN_INVALIDATION_MINUTES (15).
        UserPinHelper.saveLastSuccessfulPinEntryTimestamp(context);
        assertFalse(UserPinHelper.isPinEntryNeeded(context));
        assertTrue(UserPinHelper.isEligibleToAllowBiometric(context));
        // age 14 stores now minus 840,000 ms, inside the window; age 16 stores now minus 960,000
        // ms, outside it.
        age("KEY_LAST_SUCCESSFUL_PIN_ENTRY", 14);
        assertFalse(UserPinHelper.isPinEntryNeeded(context));
        age("KEY_LAST_SUCCESSFUL_PIN_ENTRY", 16);
        assertTrue(UserPinHelper.isPinEntryNeeded(context));
        // Biometrics may only be allowed while the PIN entry is fresh, so eligibility drops
        // together with it.
        assertFalse(UserPinHelper.isEligibleToAllowBiometric(context));

        // A PIN is created only within AUTHENTICATION_INVALIDATION_MINUTES (15) of a sign-in.
        UserPinHelper.saveLastSuccessfulUserAuthenticationTimestamp(context);
        // The same 14 and 16 minute steps, now on the sign-in stamp that gates PIN creation.
        age("KEY_LAST_SUCCESSFUL_AUTHENTICATION", 14);
        assertTrue(UserPinHelper.isEligibleToCreatePin(context));
        age("KEY_LAST_SUCCESSFUL_AUTHENTICATION", 16);
        assertFalse(UserPinHelper.isEligibleToCreatePin(context));

        // A team without PIN security never asks for it.
        selectTeam(1);
        // Even with the PIN entry stale from above, team 1 needs no entry.
        assertFalse(UserPinHelper.isPinEntryNeeded(context));
    }

    // ---- what a person does on these screens

    /** From the launcher to the intro or the dashboard, whichever the routing opens. */
    private static Activity launch() {
        // start opens the launcher intent and returns the first screen it leads to.
        Activity screen = start(launcherIntent());
        // The launcher may first open other screens, such as the splash. Each turn lets ten
        // seconds of looper time pass and opens whatever the current screen started, until the
        // intro or the dashboard comes up.
        while (!(screen instanceof IntroActivity) && !screen.getClass().getName().equals(DASHBOARD)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the splash animation
            screen = start(nextStarted(screen));
        }
        return screen;
    }

    /** Sets a stored time stamp of the PIN preferences as if it was taken the given minutes ago. */
    private void age(String key, int minutes) {
        // Writes straight into the preferences file the PIN helper reads. commit writes before
        // returning, so the next UserPinHelper call sees the value; for example, 14 minutes stores
        // now minus 840,000 ms.
        context.getSharedPreferences("PREFERENCES_USER_PIN", Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes)).commit();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps "Allow" and grants what the system dialog asks for. */
    private void allowAndGrant(Activity activity) {
        // Tapping Allow makes the activity request its permissions. The shadow records the
        // request, whose permission names are reused below.
        activity.findViewById(R.id.allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Consumes the permission dialog's intent, so it is not later taken for the next screen.
        Intent dialog = nextStarted(activity); // the permission dialog
        // Grants on the application before feeding the result back, so checkSelfPermission agrees
        // with what the activity is told.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Feeds the dialog's result back as the platform would, naming the permissions and giving
        // one result each. new int[] is filled with 0, which is PackageManager.PERMISSION_GRANTED.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]));
        // 300 ms of looper time for the slide to react to the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The titles of the slides, passed with "Next". */
    private static List<String> slideTitles(Activity intro) {
        List<String> titles = new ArrayList<>();
        // Each turn records the title and taps Next twice, with looper time after each tap. The
        // first tap opens a permission dialog, whose intent is drained; the second moves on. The
        // loop ends when the intro finishes, leaving one title per slide passed.
        while (!intro.isFinishing()) {
            titles.add(text(intro, R.id.title));
            intro.findViewById(R.id.intro_next).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            shadowOf(intro).getNextStartedActivity(); // the permission dialog the first "Next" opens
            intro.findViewById(R.id.intro_next).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return titles;
    }

    /** Types the digits into the PIN field, one key at a time. */
    private static void typePin(Activity activity, String pin) {
        EditText field = activity.findViewById(R.id.pin_entry_dummy);
        // Appends one digit at a time, so whatever the screen does on each key runs for every
        // digit, not once for the whole PIN.
        for (char digit : pin.toCharArray()) field.append(String.valueOf(digit));
        // Runs what the screen posted in reaction to the digits before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the password prompt the activity opened and hands its result back. */
    private static void reAuthenticate(Activity from, String password) {
        // The password prompt must be the next activity the screen started; this is checked before
        // the prompt is opened.
        Intent intent = nextStarted(from);
        assertOpens(intent, UserReAuthenticationActivity.class);
        Activity prompt = open(intent);
        ((EditText) prompt.findViewById(R.id.password)).setText(password);
        prompt.findViewById(R.id.confirm).performClick();
        // The prompt finishes only after the backend accepts the password, so this wait also
        // covers the request.
        Backend.await(prompt::isFinishing);
        // Delivers the prompt's result to the screen that started it, as the platform would on
        // return.
        answer(from, intent, prompt);
    }
}
