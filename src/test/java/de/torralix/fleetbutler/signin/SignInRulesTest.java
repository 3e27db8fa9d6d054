/*
 * Drives the login, link and team-search screens under Robolectric against a backend that the rule
 * runs for each test. It checks sign-in outcomes through the Api singleton's current user and
 * selected team. Each test opens activities with intents, waits with Backend.await until a text or
 * state appears, and reads from the activity's shadow what it started next. The link test depends
 * on the order of its links: the token of the ignored first link must still be unused when the
 * last link uses it. The search test grants location permissions and sets a GPS fix before its
 * screen starts.
 */
package de.torralix.fleetbutler.signin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.LoginActivity;
import de.torralix.fleetbutler.activities.RoutingActivity;
import de.torralix.fleetbutler.activities.SearchTeamsActivity;
import de.torralix.fleetbutler_sdk.Api;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static de.torralix.fleetbutler.Backend.EMAIL;
import static de.torralix.fleetbutler.Screens.appLink;
import static de.torralix.fleetbutler.Screens.nextStarted;
import static de.torralix.fleetbutler.Screens.open;
import static de.torralix.fleetbutler.Screens.rowOf;
import static de.torralix.fleetbutler.Screens.settle;
import static de.torralix.fleetbutler.Screens.start;
import static de.torralix.fleetbutler.Screens.withText;
import static de.torralix.fleetbutler.signin.LoginForm.fillIn;
import static de.torralix.fleetbutler.signin.LoginForm.loginFromLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the sign-in jobs rest on, through the app's screens against the backend stand-in: what
 * a failed sign-in tells the user, which links sign in or open pages, and how the team search
 * orders the teams around the device.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {
    @Rule
    public final Backend.Running backend = Backend.running();

    @Before
    public void playServicesInstalled() throws Exception {
        // Runs inside the rule, so the backend is already up when Play services are installed.
        Screens.installPlayServices();
    }

    /** A login screen opened with a link, as Routing opens it for an incoming app link. */
    private static Activity loginWithLink(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra(RoutingActivity.ARGUMENT_STATIC_LINK, Uri.parse(url));
        // open starts LoginActivity directly, so each test controls exactly which link the login
        // screen receives.
        return open(intent);
    }

    @Test
    public void onlyARefusalByTheServerIsReportedAsAWrongPassword() throws Exception {
        Activity login = loginFromLauncher();
        // The message comes from the app's resources, so the check follows the app's own wording.
        String failed = login.getString(R.string.login_login_failed_error);

        // An empty password passes the form and is refused by the server.
        fillIn(login, EMAIL, "");
        // The failure text can only come from the server's answer here, because the form lets an
        // empty password through; the null error on the password field shows the form itself
        // raised no complaint.
        Backend.await("the refusal", () -> withText(login, failed) != null);
        assertNull(login.<EditText>findViewById(R.id.password).getError());
        // Moves the looper clock on by five seconds so the first attempt's banner is gone;
        // otherwise the later check for the failure text could still find it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the banner hides

        // With the stub stopped, the second attempt fails to connect even though its password is
        // not empty.
        backend.stub().stop();
        fillIn(login, EMAIL, "Fleet-Demo-2024");
        String noConnection = login.getString(R.string.error_no_connection_message);
        Backend.await("the connection error", () -> withText(login, noConnection) != null);
        // A connection failure shows only the connection message and never the wrong-password
        // text.
        assertNull("not told the password is wrong", withText(login, failed));
        // Neither failed attempt leaves a user signed in.
        assertNull(Api.getInstance().getCurrentUser());
    }

    @Test
    public void onlyALivePortalMagicLinkSignsInAndOnlyTheUsersTeamIsSelected() throws Exception {
        // The host starts with the portal's name but carries more labels, so it is a different
        // host and must not count as the portal.
        Activity foreign = loginWithLink("https://portal.fleet.example.evil.test/d/1/magic_link/magic-demo-token");
        settle();
        // The screen is still open after settle, so it did not act on the link; a successful
        // sign-in finishes it, as the last link shows.
        assertFalse("a link of another host is ignored", foreign.isFinishing());

        Activity expired = loginWithLink("https://portal.fleet.example/d/1/magic_link/magic-expired-token");
        String failed = expired.getString(R.string.login_login_failed_error);
        // An expired token is refused with the same failure text as a wrong password.
        Backend.await("the refused token", () -> withText(expired, failed) != null);
        assertNull(Api.getInstance().getCurrentUser());

        // The token the foreign link carried is still unused; team 3 is not one of the user's.
        Activity login = loginWithLink("https://portal.fleet.example/d/3/magic_link/magic-demo-token");
        // A successful magic-link sign-in finishes the login screen, so the wait ends on
        // isFinishing.
        Backend.await("the sign-in", login::isFinishing);
        assertEquals(EMAIL, Api.getInstance().getCurrentUser().email);
        Intent routing = nextStarted(login);
        // The team from the link's /d/3/ path reaches Routing as the string "3"; no membership
        // check has happened yet.
        assertEquals("3", routing.getStringExtra(RoutingActivity.ARGUMENT_TEAM));
        Activity router = start(routing);
        Backend.await("the routing", router::isFinishing);
        // Routing must not select team 3, because the user is not a member; having no selected
        // team also passes.
        assertNotEquals(Integer.valueOf(3), Api.getInstance().getSelectedTeam() == null ? null : Api.getInstance().getSelectedTeam().id);
        // Routing moves on to a screen other than login, so the rejected team does not cost the
        // user the sign-in.
        assertNotEquals("still signed in, the app goes on", LoginActivity.class.getName(), nextStarted(router).getComponent().getClassName());
    }

    @Test
    public void onlyACarsStaticLinkOpensAPageFromTheLogin() throws Exception {
        Activity unknown = start(appLink("https://portal.fleet.example/s/NO-SUCH-CODE"));
        // The unknown code's app link goes on to a login screen, and viaEmail takes it to the
        // email form.
        Activity login = LoginForm.viaEmail(start(nextStarted(unknown)));
        Backend.await("the unknown code's error", () -> withText(login, "Unknown code") != null);
        // After the error, nothing further was started.
        assertNull(shadowOf(login).peekNextStartedActivity());

        Activity keyBox = loginWithLink("https://portal.fleet.example/s/QR-KEYBOX-1");
        settle();
        // Without a sign-in, a key box's code does not open a page.
        assertNull("a key box's link opens nothing before sign-in", shadowOf(keyBox).peekNextStartedActivity());

        Activity car = loginWithLink("https://portal.fleet.example/s/QR-CAR-1");
        // A car's code opens its page before any sign-in, with the screen handing a VIEW intent to
        // the system.
        Backend.await("the car's page", () -> shadowOf(car).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, nextStarted(car).getAction());
    }

    @Test
    public void theTeamSearchSortsTheTeamsByDistanceFromTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both permissions are granted on the application before the screen starts, so the search
        // can read the fix without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(52.4930, 13.4540, 1)); // at the Riverside station

        Intent intent = new Intent(app, SearchTeamsActivity.class);
        // false starts the search as it runs before sign-in.
        intent.putExtra(SearchTeamsActivity.ARGUMENT_IS_LOGGED_IN_MODE, false);
        Activity search = start(intent);
        // The wait is for the list to be filled, which the second team's name shows.
        Backend.await("the teams", () -> withText(search, "City Fleet") != null);

        // The fix is at Riverside Sharing, so that team comes first at 0.0 km and City Fleet
        // follows at 4.4 km.
        assertRow(search, 0, "Riverside Sharing", "0.0 km away");
        assertRow(search, 1, "City Fleet", "4.4 km away");

        // Moved to the main station: the current-location button sorts again.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(52.5251, 13.3694, 2));
        // The button reads the location again and sorts the list again; the new fix has a later
        // time, 2 against 1.
        search.findViewById(R.id.right_action_button).performClick();
        // The wait is on a distance text, because both team names are on screen before and after
        // the sort.
        Backend.await("the teams again", () -> withText(search, "6.7 km away") != null);

        // The order has swapped: City Fleet is now at the fix and Riverside Sharing is 6.7 km
        // away.
        assertRow(search, 0, "City Fleet", "0.0 km away");
        assertRow(search, 1, "Riverside Sharing", "6.7 km away");
    }

    private static Location at(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Only the order of the times matters here: each new fix is given a larger time than the
        // one before.
        location.setTime(time);
        return location;
    }

    private static void assertRow(Activity search, int position, String team, String distance) {
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // The team's name is searched for anywhere on the screen and then climbed up to its list
        // row; a missing name fails with the team as the message.
        View name = withText(search, team);
        assertNotNull(team, name);
        View row = rowOf(name);
        // The row is compared by adapter position, not by child index, so the check is about the
        // sorted order rather than the row's place among the views on screen.
        assertEquals(team, position, list.getChildAdapterPosition(row));
        // The subtitle of that same row must show the distance text, including its rounding to one
        // decimal.
        assertEquals(distance, ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
    }
}
