/*
 * Launches the signed-in app under Robolectric and checks the booking dashboard: which team's
 * active bookings show as cards, what the drawer starts, where a tapped push or an app link leads,
 * how stored bookings fill in and merge with fetched ones, and when an update prompt is due. The
 * rule signs the demo driver in, and onboardedPhone prepares the device before each test. Tests
 * start screens through Screens helpers and wait for the backend's answers with Backend.await.
 * They read the outcome from the activities started, from the team selected in the Api singleton,
 * or from the bookings BookingHelper keeps on the device.
 */
package de.torralix.fleetbutler.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.ActionRequiredDialogActivity;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.CreateBookingActivity;
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity;
import de.torralix.fleetbutler.activities.FavoritesActivity;
import de.torralix.fleetbutler.activities.RoutingActivity;
import de.torralix.fleetbutler.activities.SearchTeamsActivity;
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity;
import de.torralix.fleetbutler.helper.AppUpdateHelper;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.BookingsResponse;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.EnumAppUpdateAction;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.Team;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static de.torralix.fleetbutler.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in dashboard (job 7), push messages and app links on it (job 8) and the active
 * bookings it keeps across restarts, against the backend stand-in's demo fleet: the demo driver's
 * active bookings are 1, 2 (car B-CF 101) and 7 (B-BX 505) in City Fleet and 3 (B-OP 303, running)
 * in Office Pool.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    /**
     * Runs inside the rule, after the sign-in, so the device setup sees a signed-in driver.
     */
    @Before
    public void signedInOnADevice() throws Exception {
        Screens.onboardedPhone();
    }

    /**
     * The team the SDK currently holds as selected; tests read it to see which team a push or link
     * switched to.
     */
    private static Team selectedTeam() {
        return Api.getInstance().getSelectedTeam();
    }

    /**
     * The link goes in as a VIEW intent aimed at RoutingActivity and is followed through the
     * screens it starts until the dashboard comes up, which is returned.
     */
    private static Activity openAppLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context(), RoutingActivity.class);
        return Screens.follow(intent, StationBasedMapDashboardActivity.class);
    }

    /** The licence and state text of each of the dashboard's booking cards, as "B-CF 101 Upcoming". */
    private static List<String> cards(RecyclerView list) {
        // The cast to a typed adapter lets createViewHolder and bindViewHolder be called with a
        // plain ViewHolder.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only rows of view type 0 are read as booking cards, and every other row is skipped.
            if (adapter.getItemViewType(i) != 0) continue;
            // Each card gets a fresh holder bound through the adapter, so rows the RecyclerView
            // has not laid out are read as well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            cards.add(((TextView) holder.itemView.findViewById(R.id.license)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.state)).getText());
        }
        return cards;
    }

    /**
     * Opens the drawer, taps the team header, then idles the main looper so the team page and its
     * list come up.
     */
    private static void showTeamPage(Activity dashboard) {
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        dashboard.findViewById(R.id.team_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With no team selected, the dashboard selects the first one itself. Switching to the second
     * team in the drawer reloads the cards and the title.
     */
    @Test
    public void signedInTheDashboardShowsTheActiveBookingsOfTheSelectedTeam() {
        // Clearing the selection leaves the dashboard to make the choice.
        Api.getInstance().setSelectedTeam(context(), null); // a sign-in with e-mail selects none
        Activity dashboard = Screens.launchUntil(StationBasedMapDashboardActivity.class);
        RecyclerView bookings = dashboard.findViewById(R.id.list_bookings);

        // The first team is selected, and its active bookings are shown.
        Backend.await(() -> selectedTeam() != null && Screens.loaded(bookings));
        assertEquals("City Fleet", ((TextView) dashboard.findViewById(R.id.dashboard_title)).getText().toString());
        // Bookings 1 and 2 share car B-CF 101, so that licence appears twice, followed by booking
        // 7.
        assertEquals(List.of("B-CF 101 Upcoming", "B-CF 101 Upcoming", "B-BX 505 Upcoming"), cards(bookings));
        // The notifications that ask for an action (e.g. the open drivers' log) are prompted.
        assertTrue(Screens.started(dashboard, ActionRequiredDialogActivity.class).getIntExtra("ARGUMENT_NUMBER_OF_ACTIONS", 0) > 0);

        // Another team chosen in the drawer shows its own.
        showTeamPage(dashboard);
        // The drawer's team list; position 1 is the team the later assertions expect, Office Pool.
        RecyclerView teams = dashboard.findViewById(R.id.recycler_view);
        // The team rows arrive from the backend, so the test waits until the second row is bound
        // before tapping it.
        Backend.await(() -> teams.findViewHolderForAdapterPosition(1) != null);
        teams.findViewHolderForAdapterPosition(1).itemView.performClick();
        // loaded(bookings) may still hold from the first team's list, so the wait also requires
        // the cards to change to Office Pool's single running booking.
        Backend.await(() -> Screens.loaded(bookings) && cards(bookings).equals(List.of("B-OP 303 Running")));
        assertEquals("Office Pool", selectedTeam().name);
        assertEquals("Office Pool", ((TextView) dashboard.findViewById(R.id.dashboard_title)).getText().toString());
    }

    /**
     * Each drawer entry must start its own screen. The map and the team search are also started,
     * to check that they load their data from the backend.
     */
    @Test
    public void theDrawerOpensTheDiscoveryMapTheFavouriteStationsAndTheTeamSearch() throws Exception {
        Screens.permissionsGranted();
        Activity dashboard = Screens.passOverStarted(Screens.dashboard());

        dashboard.findViewById(R.id.navigation_discovery).performClick();
        // Only the started intent is recorded, so Screens.start launches it to inspect the map.
        Activity map = Screens.start(Screens.started(dashboard, DiscoveryDashboardActivity.class));
        Backend.await("the places of the map's region", () -> map.findViewById(R.id.list_view_button).isShown());
        assertTrue("signed in, the map has its back button", map.findViewById(R.id.back_button).isShown());

        dashboard.findViewById(R.id.navigation_favorites).performClick();
        // The favourites screen is only checked as started, not launched.
        Screens.started(dashboard, FavoritesActivity.class);

        dashboard.findViewById(R.id.navigation_search_teams).performClick();
        Activity search = Screens.start(Screens.started(dashboard, SearchTeamsActivity.class));
        Backend.await("the public teams", () -> Screens.withText(search, "Riverside Sharing") != null);
    }

    @Test
    public void aTappedPushAboutABookingOpensThatBookingInItsTeam() {
        // The push data carries the action and the booking id as strings, as the message would
        // deliver them.
        Intent tap = Screens.tappedPush("Booking confirmed", "Estate car", Map.of("action", "booking_created", "booking_id", "3"));

        Activity dashboard = Screens.follow(tap, StationBasedMapDashboardActivity.class);
        Intent details = Screens.started(dashboard, BookingDetailsActivity.class);

        // Booking 3 belongs to Office Pool, so opening it from City Fleet also switches the
        // selected team.
        assertEquals(Integer.valueOf(3), ((Booking) details.getParcelableExtra("ARGUMENT_BOOKING")).id);
        assertEquals("Office Pool", selectedTeam().name);
    }

    @Test
    public void aCreateBookingLinkSwitchesToItsTeamOrElseOpensItsWebPage() {
        // A car of Office Pool while City Fleet is selected: the team changes, the booking screen opens.
        Intent createBooking = Screens.started(openAppLink("https://portal.fleet.example/d/2/cars/3/bookings/new"), CreateBookingActivity.class);
        // Path segments d/2 and cars/3 become team id 2 and car id 3 on the create-booking screen.
        assertEquals(Integer.valueOf(3), ((Car) createBooking.getParcelableExtra("ARGUMENT_CAR")).id);
        assertEquals(Integer.valueOf(2), ((Team) createBooking.getParcelableExtra("ARGUMENT_TEAM")).id);
        assertEquals("Office Pool", selectedTeam().name);

        // A team the driver is not in can't be selected: the link's page opens in the browser instead.
        Activity dashboard = openAppLink("https://portal.fleet.example/d/3/cars/4/bookings/new");
        // The browser intent is matched by its VIEW action rather than by class, since it goes to
        // another app.
        Intent web = Screens.started(dashboard, intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("http", web.getData().getScheme());
        // A link to a team the driver is not in leaves Office Pool, selected by the first link, in
        // place.
        assertEquals("Office Pool", selectedTeam().name);
    }

    @Test
    public void storedBookingsShowWhenTheBackendCannotBeReachedAndTeamsStayToChooseFrom() {
        // The first launch is online, so the fetched bookings are stored on the device.
        Activity online = Screens.launchUntil(StationBasedMapDashboardActivity.class);
        RecyclerView onlineBookings = online.findViewById(R.id.list_bookings);
        Backend.await(() -> Screens.loaded(onlineBookings));
        // From here on, every request to the backend fails.
        backend.stub().stop();

        // A fresh launch with no backend has to fall back on the stored bookings.
        Activity offline = Screens.launchUntil(StationBasedMapDashboardActivity.class);
        RecyclerView bookings = offline.findViewById(R.id.list_bookings);
        Backend.await(() -> Screens.loaded(bookings));

        // The stored bookings give the same three cards as the online launch.
        assertEquals(List.of("B-CF 101 Upcoming", "B-CF 101 Upcoming", "B-BX 505 Upcoming"), cards(bookings));
        showTeamPage(offline);
        // Both of the driver's teams stay in the drawer without the backend.
        assertEquals(2, ((RecyclerView) offline.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * A booking changed on the device (e.g. started over Bluetooth) keeps its local copy while its
     * car state is newer than the server's; an older local copy gives way to the server's.
     */
    @Test
    public void storedAndFetchedBookingsMergeByTheTimeOfTheirCarState() {
        Activity first = Screens.launchUntil(StationBasedMapDashboardActivity.class);
        RecyclerView firstBookings = first.findViewById(R.id.list_bookings);
        Backend.await(() -> Screens.loaded(firstBookings));
        // These are the bookings the first launch stored.
        BookingsResponse stored = BookingHelper.getActiveOfflineBookings(context());
        Calendar dayAgo = Calendar.getInstance();
        dayAgo.add(Calendar.DAY_OF_MONTH, -1);
        for (Booking booking : stored.bookings) {
            if (booking.id == 1 || booking.id == 2) {
                booking.state = EnumBookingState.RUNNING;
                // Booking 1 gets a car state from now, newer than the server's, and booking 2 one
                // from a day ago, older than the server's.
                booking.carState.updatedAt = booking.id == 1 ? Calendar.getInstance() : dayAgo; // the server's: an hour ago
            }
        }
        // Written back so the next launch merges these copies with the server's.
        BookingHelper.setOfflineBookings(context(), stored);

        Activity restarted = Screens.launchUntil(StationBasedMapDashboardActivity.class);
        RecyclerView bookings = restarted.findViewById(R.id.list_bookings);
        Backend.await(() -> Screens.loaded(bookings));

        // Cards in the server's order: booking 2, 1, 7.
        assertEquals(List.of("B-CF 101 Upcoming", "B-CF 101 Running", "B-BX 505 Upcoming"), cards(bookings));
        // After the merge, only booking 1 keeps its local RUNNING state. Booking 2 takes the
        // server's NOT_YET_STARTED, and booking 7 was never changed.
        for (Booking booking : BookingHelper.getActiveOfflineBookings(context()).bookings) {
            assertEquals("stored booking " + booking.id, booking.id == 1 ? EnumBookingState.RUNNING : EnumBookingState.NOT_YET_STARTED, booking.state);
        }
    }

    /**
     * NOTHING never prompts, and a suggestion prompts only without an active booking and not again
     * soon after a prompt. A forced update prompts even then.
     */
    @Test
    public void anUpdateIsPromptedWhenForcedOrSuggestedWithoutActiveBookingAtMostEveryTwoDays() {
        Context context = context();
        assertFalse(AppUpdateHelper.shouldShowAppUpdateScreen(context, false, EnumAppUpdateAction.NOTHING));
        assertTrue(AppUpdateHelper.shouldShowAppUpdateScreen(context, false, EnumAppUpdateAction.SUGGEST_UPDATE));
        assertFalse("not during an active booking", AppUpdateHelper.shouldShowAppUpdateScreen(context, true, EnumAppUpdateAction.SUGGEST_UPDATE));

        // Records the prompt as shown now, so a suggestion straight after is held back.
        AppUpdateHelper.setLastAppUpdateScreenShownDate(context);
        assertFalse("not again the same day", AppUpdateHelper.shouldShowAppUpdateScreen(context, false, EnumAppUpdateAction.SUGGEST_UPDATE));
        // A forced update prompts despite both the active booking and the recent prompt.
        assertTrue(AppUpdateHelper.shouldShowAppUpdateScreen(context, true, EnumAppUpdateAction.FORCE_UPDATE));
    }
}
