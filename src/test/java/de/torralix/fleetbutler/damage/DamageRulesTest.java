/*
 * Opens the damage and problem screens one at a time, each from the intent its calling screen
 * would build, and checks when their send buttons enable, which choices they offer and what the
 * backend ends up storing. The rule starts the backend for each test, and the @Before method signs
 * the driver in and grants the permissions and camera the forms need. Tests on booking 3 first
 * select the second of the driver's available teams through the Api singleton. Each screen runs in
 * a ScreenStack, whose taps and waits run the main looper until started and finished activities
 * settle.
 */
package de.torralix.fleetbutler.damage;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.AddNewDamageActivity;
import de.torralix.fleetbutler.activities.CleanlinessActivity;
import de.torralix.fleetbutler.activities.CreateDamageActivity;
import de.torralix.fleetbutler.activities.DamageProtocolActivity;
import de.torralix.fleetbutler.activities.DamagesActivity;
import de.torralix.fleetbutler.activities.ProblemReportActivity;
import de.torralix.fleetbutler.activities.SubmitProblemActivity;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.DamageLocation;
import de.torralix.fleetbutler_sdk.models.DamageProtocol;
import de.torralix.fleetbutler_sdk.models.SignInResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static de.torralix.fleetbutler.damage.DamageJobsTest.closedPort;
import static de.torralix.fleetbutler.damage.DamageJobsTest.protocolOfBooking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the damage and problem screens, each screen opened as the screen before it opens
 * it, against the backend stand-in's demo fleet (booking 1: City Fleet car with a damage protocol;
 * 3: running Office Pool car with a damage list; 4: City Fleet e-bike).
 */
@RunWith(RobolectricTestRunner.class)
public class DamageRulesTest {
    /**
     * The Robolectric application, used to build every intent and to read string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final Backend.Running backend = Backend.running();
    /**
     * Kept from the sign-in so tests can select one of the driver's available teams by its index.
     */
    private SignInResponse signedIn;

    @Before
    public void signIn() throws IOException {
        // The sign-in goes to the backend the rule has just started.
        signedIn = Backend.signIn();
        Screens.permissionsGranted();
        Screens.cameraAvailable();
    }

    /**
     * Kind, description and photo are all needed before Create enables. A tap disables it until
     * the backend answers, and a refusal enables it again and leaves the form open.
     */
    @Test
    public void createIsEnabledOnlyWithKindDescriptionAndPhotoAndAgainAfterARefusal() {
        // a location the backend does not know (any more): it refuses the damage
        DamageLocation roof = new DamageLocation();
        roof.id = 99;
        roof.name = "Roof";
        // The casts to Parcelable pick that overload of putExtra for the booking.
        ScreenStack app = ScreenStack.open(new Intent(context, CreateDamageActivity.class)
                .putExtra(CreateDamageActivity.ARGUMENT_BOOKING, (Parcelable) Screens.booking(1))
                .putExtra(CreateDamageActivity.ARGUMENT_DAMAGE_LOCATION, roof));
        // Looked up once: the form stays on top throughout, so the same view reflects every
        // change.
        View create = app.top().findViewById(R.id.create);

        app.tap(R.id.kind);
        app.choose("Other");
        app.type(R.id.description, "Dent");
        // Kind and description are set, but without a photo the button stays disabled.
        assertFalse(create.isEnabled());
        app.tap(R.id.image_frame);
        app.takePhoto();
        assertTrue(create.isEnabled());
        // An empty description disables the button again even though the photo is kept.
        app.type(R.id.description, "");
        assertFalse(create.isEnabled());

        app.type(R.id.description, "Dent");
        // performClick is used instead of tap so that no settle runs, and the button is checked
        // before the backend's answer is handled.
        create.performClick();
        assertFalse("sent once", create.isEnabled());
        // Looping until the refusal arrives re-enables the button, and the form is still the top
        // screen.
        app.await(create::isEnabled);
        assertTrue(app.top() instanceof CreateDamageActivity);
    }

    /**
     * Booking 3's car needs both a kind and a description. Booking 4's vehicle hides the kind
     * field, so a description alone enables Create.
     */
    @Test
    public void theDamageListFormNeedsAKindForACarAndADescriptionForAnyOtherVehicle() {
        // The team is selected before the list opens, so the list loads in that team.
        Api.getInstance().setSelectedTeam(context, signedIn.availableTeams.get(1));
        ScreenStack car = ScreenStack.open(new Intent(context, DamagesActivity.class).putExtra(DamagesActivity.ARGUMENT_BOOKING, (Parcelable) Screens.booking(3)));
        car.tap("Report damage");
        View create = car.top().findViewById(R.id.create);
        car.type(R.id.description, "Scratch");
        assertFalse(create.isEnabled());
        car.tap(R.id.kind);
        car.choose("Other");
        assertTrue(create.isEnabled());

        Api.getInstance().setSelectedTeam(context, signedIn.availableTeams.get(0));
        ScreenStack bike = ScreenStack.open(new Intent(context, DamagesActivity.class).putExtra(DamagesActivity.ARGUMENT_BOOKING, (Parcelable) Screens.booking(4)));
        bike.tap("Report damage");
        create = bike.top().findViewById(R.id.create);
        assertFalse(bike.top().findViewById(R.id.kind).isShown());
        assertFalse(create.isEnabled());
        bike.type(R.id.description, "Loose chain");
        assertTrue(create.isEnabled());
    }

    /**
     * On booking 1's protocol, the first marker picks "Front bumper" and enables Continue.
     * Choosing "Interior" under Change clears the selection and disables Continue. With only one
     * category left, no Change is offered.
     */
    @Test
    public void theCategoryChooserShowsWithTwoCategoriesAndAnotherCategoryDropsTheChosenLocation() {
        DamageProtocol protocol = protocolOfBooking(1);
        ScreenStack app = ScreenStack.open(addNewDamage(protocol));
        View next = app.top().findViewById(R.id.continue_button);
        app.tapMarker(0);
        assertTrue(app.shows("Front bumper"));
        assertTrue(next.isEnabled());

        app.tap("Change");
        app.choose("Interior");
        assertTrue(app.shows("Interior"));
        assertTrue(app.shows("Please select"));
        assertFalse(next.isEnabled());
        app.tapMarker(0);
        app.tap("Continue");
        // The first marker of the Interior category is what reaches the form as its location.
        assertEquals("Driver seat", ((DamageLocation) app.top().getIntent().getParcelableExtra(CreateDamageActivity.ARGUMENT_DAMAGE_LOCATION)).name);

        // This changes only the local copy of the protocol; the backend's copy stays as it was.
        protocol.categories.remove(1);
        assertFalse(ScreenStack.open(addNewDamage(protocol)).shows("Change"));
    }

    /**
     * Two reports are queued while the backend is unreachable, one with a blank description and
     * one real. Once the backend is back and the list is reopened, the real one is sent and the
     * blank one is dropped.
     */
    @Test
    public void whenTheBackendIsBackADamageItRefusesLeavesTheOfflineQueueAndTheOthersAreSent() throws IOException {
        Api.getInstance().setSelectedTeam(context, signedIn.availableTeams.get(1));
        Booking running = Screens.booking(3);
        // With nothing listening on that port, both reports go into the offline queue.
        Api.getInstance().setBackendDomain("127.0.0.1:" + closedPort());
        ScreenStack app = ScreenStack.open(new Intent(context, DamagesActivity.class).putExtra(DamagesActivity.ARGUMENT_BOOKING, (Parcelable) running));
        // the form takes blanks for a description, the backend refuses them
        report(app, "   ");
        report(app, "Scratch on the boot");
        String notSentYet = context.getString(R.string.damages_not_sent_yet_text);
        assertTrue(app.shows(notSentYet));

        // The domain is pointed back at the running backend before the list is reopened.
        Api.getInstance().setBackendDomain("127.0.0.1:" + backend.stub().port());
        app.back();
        ScreenStack again = ScreenStack.open(new Intent(context, DamagesActivity.class).putExtra(DamagesActivity.ARGUMENT_BOOKING, (Parcelable) running));
        again.await(() -> again.shows("Scratch on the boot") && !again.shows(notSentYet));
        // Exactly one damage is stored, so the refused blank damage was not saved.
        assertEquals(1, protocolOfBooking(3).damages.size());
    }

    /**
     * Booking 1's problem report offers "Report damage", leading to the damage protocol. Booking
     * 3's report does not, and "Rate cleanliness" passes that booking's id along.
     */
    @Test
    public void theProblemReportOffersADamageReportOnlyWhereTheAssessmentIsAdvertised() {
        ScreenStack protocolTeam = ScreenStack.open(problemReport(Screens.booking(1)));
        assertTrue(protocolTeam.shows("Report damage"));
        protocolTeam.tap("Report damage");
        assertTrue(protocolTeam.top() instanceof DamageProtocolActivity);

        Api.getInstance().setSelectedTeam(context, signedIn.availableTeams.get(1));
        ScreenStack listTeam = ScreenStack.open(problemReport(Screens.booking(3)));
        assertFalse(listTeam.shows("Report damage"));
        listTeam.tap("Rate cleanliness");
        // The default of 0 makes a missing id fail the comparison.
        assertEquals(3, listTeam.top().getIntent().getIntExtra(CleanlinessActivity.ARGUMENT_BOOKING_ID, 0));
    }

    @Test
    public void anEmptyProblemIsRefusedWithTheBackendsMessage() {
        Api.getInstance().setSelectedTeam(context, signedIn.availableTeams.get(1));
        ScreenStack app = ScreenStack.open(problemReport(Screens.booking(3)));
        app.tap("Report a problem");
        app.tap("Send");

        // The text comes from the backend's refusal, so the test waits for its answer.
        app.await(() -> app.shows("text must not be blank"));
        assertTrue(app.top() instanceof SubmitProblemActivity);
        assertFalse(backend.stub().storedBooking(3).has("_problem_reports"));
    }

    // ---- Helpers

    /** On the damage list: a new damage of the car with its kind and the description. */
    private static void report(ScreenStack app, String description) {
        // The first "Report damage" opens the form from the list, and the second one sends it; the
        // wait holds until the list is back on top.
        app.tap("Report damage");
        app.tap(R.id.kind);
        app.choose("Other");
        app.type(R.id.description, description);
        app.tap("Report damage");
        app.await(() -> app.top() instanceof DamagesActivity);
    }

    private Intent addNewDamage(DamageProtocol protocol) {
        return new Intent(context, AddNewDamageActivity.class)
                .putExtra(AddNewDamageActivity.ARGUMENT_DAMAGE_PROTOCOL, protocol)
                .putExtra(AddNewDamageActivity.ARGUMENT_BOOKING, (Parcelable) Screens.booking(1));
    }

    private Intent problemReport(Booking booking) {
        return new Intent(context, ProblemReportActivity.class).putExtra(ProblemReportActivity.ARGUMENT_BOOKING, (Parcelable) booking);
    }
}
