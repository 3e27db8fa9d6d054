/*
 * Takes the carpool and family flows through the app's screens against a backend rule with a
 * driver already signed in. A push about a join request leads through the dashboard to the carpool
 * details, where the request is accepted. A join request is sent from the drawer's carpool list
 * with a chosen pickup place. A family invite goes out through the share sheet. Results on the
 * other side are checked by signing in as the other user on the same device and reading the
 * carpool through the API. Both send screens are also opened without their required input to check
 * that sending is disabled.
 */
package de.torralix.fleetbutler.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.CarpoolDetailsActivity;
import de.torralix.fleetbutler.activities.CarpoolJoinRequestActivity;
import de.torralix.fleetbutler.activities.InviteFamilyMemberActivity;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Carpool;
import de.torralix.fleetbutler_sdk.models.CarpoolUser;
import de.torralix.fleetbutler_sdk.models.Family;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static de.torralix.fleetbutler.Screens.nextStarted;
import static de.torralix.fleetbutler.Screens.onboardingDone;
import static de.torralix.fleetbutler.Screens.start;
import static de.torralix.fleetbutler.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Carpool join and answer requests, inviting a family member. The demo driver (Dana)
 * drives carpool 1 of team 2, where Sam asked to join; Sam drives carpool 2. Dana's family is in
 * team 1.
 */
@RunWith(RobolectricTestRunner.class)
public class CarpoolTest {
    /**
     * Application context used to build intents and to call the API.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    @Before
    public void onboarded() throws Exception {
        onboardingDone(); // a driver who went through the onboarding before
    }

    @Test
    public void aJoinRequestOpenedFromAPushIsAcceptedOnTheBackend() {
        // The tap on a push about carpool 1 of team 2, while team 1 is selected.
        Activity routing = start(Screens.tappedPush("Carpool request", "Sam Second asks to join", Map.of("carpool_id", "1", "team_id", "2")));
        Activity dashboard = start(nextStarted(routing));
        Intent toDetails = started(dashboard, CarpoolDetailsActivity.class);
        // Following the push selects the team named in its data, team 2, even though team 1 was
        // selected before.
        assertEquals(Integer.valueOf(2), Api.getInstance().getSelectedTeam().id);

        Activity details = start(toDetails);
        LinearLayout requests = details.findViewById(R.id.carpool_pending_requests);
        // The first row of the pending list is the join request named in the push.
        assertEquals("Sam Second", ((TextView) requests.getChildAt(0).findViewById(R.id.title)).getText().toString());
        requests.getChildAt(0).performClick();
        Intent toAnswer = nextStarted(details);
        Activity answer = start(toAnswer);
        answer.findViewById(R.id.carpool_request_accept).performClick();
        // The accept goes to the backend; the test waits until the answer screen finishes itself.
        Backend.await(answer::isFinishing);

        // Once the answer screen's result reaches the details screen, its pending list must be
        // empty and the empty-state view shown.
        Screens.answer(details, toAnswer, answer);
        assertEquals(0, requests.getChildCount());
        assertTrue(details.findViewById(R.id.carpool_no_pending_requests).isShown());
        // Sam is in the carpool now: as a member, Sam gets to see it.
        signInAs("sam.second@example.com", "Second-Demo-2024");
        // The get helper fails the test on any error, so reading carpool 1 as the new member only
        // passes if the backend now counts them in.
        assertEquals("Office commute", this.<Carpool>get(cb -> Api.getInstance().getCarpool(context, "1", cb)).name);
    }

    @Test
    public void aJoinRequestFromTheDrawersCarpoolsReachesTheDriverOfTheCarpool() {
        Screens.signIn(2); // Office Pool, where Dana takes part in carpooling
        Activity dashboard = Screens.passOverStarted(Screens.dashboard());
        assertEquals(View.GONE, dashboard.findViewById(R.id.navigation_invite_family_member).getVisibility()); // no family sharing here
        dashboard.findViewById(R.id.navigation_carpools).performClick();
        // Picks the carpool by its name from the list the drawer item opened.
        Screens.choose("Evening ride home");
        Activity details = start(Screens.started(dashboard, CarpoolDetailsActivity.class));

        details.findViewById(R.id.carpool_join).performClick();
        Place pickup = new Place("Home", "Hauptstrasse 5, 10115 Berlin", new LatLng(52.5300, 13.3850));
        // Returns a chosen place to the picker intent that the join tap started, as the places
        // autocomplete screen would, with address and coordinates.
        shadowOf(details).receiveResult(nextStarted(details), Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, pickup));
        Activity join = start(Screens.started(details, CarpoolJoinRequestActivity.class));
        ((EditText) join.findViewById(R.id.carpool_join_message)).setText("  Room for one more?  ");
        join.findViewById(R.id.carpool_join_send).performClick();
        Backend.await(join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());

        signInAs("sam.second@example.com", "Second-Demo-2024");
        // Read as the driver of carpool 2, whose first pending user should be the request just
        // sent.
        CarpoolUser request = this.<Carpool>get(cb -> Api.getInstance().getCarpool(context, "2", cb)).pendingUsers.get(0);
        assertEquals("Dana Driver", request.name);
        assertEquals("Room for one more?", request.message);
        assertEquals("Hauptstrasse 5, 10115 Berlin", request.location.address);

        // Without a pickup place there is nothing to send.
        Intent withoutPickup = new Intent(context, CarpoolJoinRequestActivity.class).putExtra(CarpoolJoinRequestActivity.ARGUMENT_CARPOOL_ID, "2");
        assertFalse(start(withoutPickup).findViewById(R.id.carpool_join_send).isEnabled());
    }

    @Test
    public void aFamilyInviteFromTheDrawerIsSentThroughTheShareSheet() {
        Activity dashboard = Screens.passOverStarted(Screens.dashboard()); // City Fleet, with family sharing
        assertEquals(View.GONE, dashboard.findViewById(R.id.navigation_carpools).getVisibility()); // no carpooling here
        dashboard.findViewById(R.id.navigation_invite_family_member).performClick();
        Activity invite = start(Screens.started(dashboard, InviteFamilyMemberActivity.class)); // once the family is loaded
        Screens.assertShows(invite, "The Drivers", "Invite your family to drive with City Fleet.");
        invite.findViewById(R.id.family_invite_share).performClick();

        Intent chooser = nextStarted(invite);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/families/1/invite"));

        // Without an invite link there is nothing to send.
        Family family = invite.getIntent().getParcelableExtra(InviteFamilyMemberActivity.ARGUMENT_FAMILY);
        family.inviteUrl = null;
        invite = start(new Intent(context, InviteFamilyMemberActivity.class).putExtra(InviteFamilyMemberActivity.ARGUMENT_FAMILY, family));
        assertFalse(invite.findViewById(R.id.family_invite_share).isEnabled());
    }

    // ---- helpers

    /** Another user signs in on this device, with no team chosen yet. */
    private void signInAs(String email, String password) {
        Backend.signIn(email, password);
        // Clears the team selection so that the next reads do not use the team chosen by the
        // previous user.
        Api.getInstance().setSelectedTeam(context, null);
    }

    /**
     * Turns a callback-style API call into a value: success stores the data, failure throws an
     * AssertionError, and the wait ends once a result is set, so a success with null data never
     * ends the wait.
     */
    private <T> T get(java.util.function.Consumer<Callback<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override public void success(T data) { result.set(data); }
            @Override public void failure(Error error, JSONObject response) { throw new AssertionError("failed: " + error); }
        });
        Backend.await(() -> result.get() != null);
        return result.get();
    }
}
