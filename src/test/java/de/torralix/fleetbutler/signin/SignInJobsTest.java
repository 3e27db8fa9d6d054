/*
 * Checks the signed-out journeys, starting from a running backend with no user signed in and with
 * Play services installed before each test. Most tests reach the login through LoginForm: the
 * launcher or a router leads to the login-method chooser, e-mail is chosen, and the form is filled
 * and submitted. Outcomes are read from Api's current user and selected team, from the intents
 * each screen records, and from the web addresses the screens open. Many of those addresses are on
 * the local backend and are built by backendUrl. Backend.await waits for work that finishes after
 * a click.
 */
package de.torralix.fleetbutler.signin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.ImageCaptureActivity;
import de.torralix.fleetbutler.activities.IntroActivity;
import de.torralix.fleetbutler.activities.LoginActivity;
import de.torralix.fleetbutler.activities.PasswordResetActivity;
import de.torralix.fleetbutler.activities.RoutingActivity;
import de.torralix.fleetbutler.activities.SearchTeamsActivity;
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity;
import de.torralix.fleetbutler_sdk.Api;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static de.torralix.fleetbutler.Backend.EMAIL;
import static de.torralix.fleetbutler.Backend.PASSWORD;
import static de.torralix.fleetbutler.Screens.appLink;
import static de.torralix.fleetbutler.Screens.assertOpens;
import static de.torralix.fleetbutler.Screens.launchUntil;
import static de.torralix.fleetbutler.Screens.nextStarted;
import static de.torralix.fleetbutler.Screens.openedPage;
import static de.torralix.fleetbutler.Screens.passOverStarted;
import static de.torralix.fleetbutler.Screens.rowOf;
import static de.torralix.fleetbutler.Screens.scan;
import static de.torralix.fleetbutler.Screens.settle;
import static de.torralix.fleetbutler.Screens.start;
import static de.torralix.fleetbutler.Screens.withText;
import static de.torralix.fleetbutler.signin.LoginForm.fillIn;
import static de.torralix.fleetbutler.signin.LoginForm.loginFromLauncher;
import static de.torralix.fleetbutler.signin.LoginForm.viaEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in jobs from the launcher (or from the screen that opens them), against the backend stand-in
 * on its demo fleet: sign in with e-mail and password, magic link and QR code, login methods,
 * password reset, register, team search, sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Kept as a name string because the dashboard is matched against intent component class names,
     * including intents nested in the onboarding extras.
     */
    private static final String DASHBOARD = "de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity";

    /**
     * Backend.running rather than signedIn, so each test begins signed out.
     */
    @Rule
    public final Backend.Running backend = Backend.running();

    @Before
    public void playServicesInstalled() throws Exception {
        Screens.installPlayServices();
    }

    private String backendUrl(String path) {
        // Expected addresses are built from the port the running backend reports rather than being
        // written out.
        return "http://127.0.0.1:" + backend.stub().port() + path;
    }

    // ---- Sign in with e-mail and password

    @Test
    public void theRightPasswordSignsInAndRoutesOnToTheDashboard() throws Exception {
        Activity login = loginFromLauncher();

        fillIn(login, EMAIL, PASSWORD);
        // The login screen finishing signals that sign-in completed; the user is then read from
        // Api.
        Backend.await("the sign-in", login::isFinishing);

        assertEquals(EMAIL, Api.getInstance().getCurrentUser().email);
        Intent routing = nextStarted(login);
        assertOpens(routing, RoutingActivity.class);
        // CLEAR_TASK is tested as a single bit because other flags may be set along with it.
        assertTrue("the login is no longer on the back stack", (routing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Here ARGUMENT_TEAM stays null; the magic-link test below expects it to carry the team
        // id.
        assertNull("a password login names no team", routing.getStringExtra(RoutingActivity.ARGUMENT_TEAM));
        Activity router = start(routing);
        Intent next = nextStarted(router);
        // Straight to the dashboard, or first through the onboarding slides, which hand it on.
        boolean dashboard = DASHBOARD.equals(next.getComponent().getClassName());
        if (next.getComponent().getClassName().equals(IntroActivity.class.getName()) && next.getExtras() != null) {
            for (String key : next.getExtras().keySet()) {
                Object forwarded = next.getExtras().get(key);
                dashboard |= forwarded instanceof Intent && DASHBOARD.equals(((Intent) forwarded).getComponent().getClassName());
            }
        }
        assertTrue(next.toString(), dashboard);
    }

    @Test
    public void theFormChecksItsFieldsAndAWrongPasswordIsRefused() throws Exception {
        Activity login = loginFromLauncher();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);

        // An empty e-mail gets the required-field error.
        fillIn(login, "", PASSWORD);
        assertEquals(login.getString(R.string.login_field_required_error), String.valueOf(email.getError()));

        // An address without an at sign gets the invalid-e-mail error.
        fillIn(login, "demo.driver.example.com", PASSWORD);
        assertEquals(login.getString(R.string.login_invalid_email_error), String.valueOf(email.getError()));

        // A valid e-mail clears its error, while this four-character password fails the form's
        // password check.
        fillIn(login, EMAIL, "Flee");
        assertNull(email.getError());
        assertEquals(login.getString(R.string.login_invalid_password_error), String.valueOf(password.getError()));

        String failed = login.getString(R.string.login_login_failed_error);
        // Settling before looking gives any request time to answer; none of the three attempts may
        // show the login-failed error.
        settle();
        assertNull("none of these was sent", withText(login, failed));

        // A password that passes the form check but is wrong reaches the backend, and only then
        // does the login-failed error appear.
        fillIn(login, EMAIL, "Fleet-Demo-2023");
        Backend.await("the login-failed error", () -> withText(login, failed) != null);
        assertNull(Api.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    // ---- Magic link and QR code

    @Test
    public void aMagicLinkSignsInAndSelectsItsTeam() throws Exception {
        // The router hands the link on to the login-method chooser, and viaEmail continues from
        // there.
        Activity router = start(appLink("https://portal.fleet.example/d/2/magic_link/magic-demo-token"));
        Activity login = viaEmail(start(nextStarted(router)));
        // No form is filled: the token in the link signs in by itself, and the login finishing
        // shows that it did.
        Backend.await("the magic-link sign-in", login::isFinishing);

        assertEquals(EMAIL, Api.getInstance().getCurrentUser().email);
        // The selected team is the one in the link's path, and the same id reaches the router as a
        // string extra.
        assertEquals(Integer.valueOf(2), Api.getInstance().getSelectedTeam().id);
        Intent routing = nextStarted(login);
        assertOpens(routing, RoutingActivity.class);
        assertEquals("2", routing.getStringExtra(RoutingActivity.ARGUMENT_TEAM));
    }

    @Test
    public void aQrCodeScannedOnTheLoginOpensItsStaticLink() throws Exception {
        Activity login = loginFromLauncher();
        // Marked before the scan button is clicked, which leads to ImageCaptureActivity.
        Screens.cameraAvailable();

        login.findViewById(R.id.qrcode_scan_button).performClick();
        Intent toCapture = nextStarted(login);
        assertOpens(toCapture, ImageCaptureActivity.class);
        Activity capture = start(toCapture);
        scan(capture, "https://portal.fleet.example/s/QR-CAR-1"); // the scanner app reads the printed code
        assertTrue(capture.isFinishing());
        // The capture result is handed back to the login by hand, as results are everywhere in
        // these tests.
        shadowOf(login).receiveResult(toCapture, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        // peekNextStartedActivity checks for the opened page without taking it, so openedPage can
        // still read it afterwards.
        Backend.await("the static link", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(backendUrl("/cars/1/book?team_id=1&context=in_app&scheme=moqo"), openedPage(login));
    }

    // ---- Login methods and single sign-on

    @Test
    public void theLoginMethodsLeadToTheFormOrToTheSingleSignOnPage() throws Exception {
        Activity chooser = Launcher.launch();

        // The single sign-on method opens a portal page instead of a form; the e-mail choice below
        // then shows the chooser still works.
        withText(chooser, chooser.getString(R.string.login_method_carlog)).performClick();
        assertEquals("https://portal.fleet.example/auth/sso/carlog?context=in_app&scheme=moqo", openedPage(chooser));

        assertTrue(viaEmail(chooser).findViewById(R.id.email).isShown());
    }

    // ---- Password reset, register, team search

    @Test
    public void theResetLinkOpensTheBackendPortalsResetPage() throws Exception {
        Activity login = loginFromLauncher();
        TextView reset = login.findViewById(R.id.reset_password);
        // The reset link stays hidden until the e-mail field has focus.
        assertFalse(reset.isShown());

        login.findViewById(R.id.email).requestFocus();
        assertTrue(reset.isShown());
        reset.performClick();
        Intent toReset = nextStarted(login);
        assertOpens(toReset, PasswordResetActivity.class);
        Activity resetScreen = start(toReset);

        assertEquals("http://127.0.0.1:" + backend.stub().port() + "/users/password/new?context=in_app&scheme=moqo", openedPage(resetScreen));
        // The reset screen only opens the portal page and finishes, leaving the login underneath.
        assertTrue("back on the login", resetScreen.isFinishing());
    }

    @Test
    public void registerOpensTheRecommendedTeamsRegistration() throws Exception {
        Activity login = loginFromLauncher();
        TextView register = login.findViewById(R.id.register);
        assertEquals(login.getString(R.string.login_register_button), register.getText().toString());

        register.performClick();

        assertEquals(backendUrl("/teams/search/redirect_to_recommended_registration?context=in_app&scheme=moqo&user_agent=flex"), openedPage(login));
    }

    @Test
    public void theTeamSearchListsThePublicTeamsAndOpensTheChosenTeamsSignUp() throws Exception {
        // As the discovery map's register button opens it, signed out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTeamsActivity.class);
        // false puts the team search in its signed-out mode.
        intent.putExtra(SearchTeamsActivity.ARGUMENT_IS_LOGGED_IN_MODE, false);
        Activity search = start(intent);

        Backend.await("the public teams", () -> withText(search, "Riverside Sharing") != null);
        assertNotNull(withText(search, "City Fleet"));
        assertNull("a team closed to sign-up is not listed", withText(search, "Office Pool"));

        // rowOf gives the row around the team's name, and that row is what gets clicked.
        rowOf(withText(search, "Riverside Sharing")).performClick();
        assertEquals(backendUrl("/teams/3/sign_up?context=in_app&scheme=moqo"), openedPage(search));
    }

    // ---- Sign out

    @Test
    public void signingOutFromTheAccountEndsOnTheLogin() throws Exception {
        // Signed in before the launcher runs, so launching leads to the dashboard instead of the
        // login methods.
        Backend.signIn();
        // Notifications allowed before: no onboarding slides come between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity dashboard = passOverStarted(launchUntil(StationBasedMapDashboardActivity.class)); // the prompts it opens on top

        dashboard.findViewById(R.id.navigation_profile).performClick();
        Activity account = start(nextStarted(dashboard));
        // The logout entry is found by its title text and clicked as a whole row.
        rowOf(withText(account, account.getString(R.string.profile_logout_title))).performClick();
        Backend.await("the sign-out", account::isFinishing);

        assertNull(Api.getInstance().getCurrentUser());
        assertNull(Api.getInstance().getAuthorization());
        Intent routing = nextStarted(account);
        assertOpens(routing, RoutingActivity.class);
        // The router is told that the user has just been logged out.
        assertTrue(routing.getBooleanExtra(LoginActivity.ARGUMENT_USER_HAS_BEEN_LOGGED_OUT, false));
        // The router, then the chooser, then the login are brought up in turn from the recorded
        // intents.
        Activity login = viaEmail(start(nextStarted(start(routing))));
        assertTrue("the extras go along", login.getIntent().getBooleanExtra(LoginActivity.ARGUMENT_USER_HAS_BEEN_LOGGED_OUT, false));
    }
}
