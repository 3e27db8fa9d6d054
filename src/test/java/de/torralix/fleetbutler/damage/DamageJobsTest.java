package de.torralix.fleetbutler.damage;

import android.widget.RatingBar;

import com.fasterxml.jackson.databind.JsonNode;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.DamageProtocolActivity;
import de.torralix.fleetbutler.activities.ProblemReportActivity;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Damage;
import de.torralix.fleetbutler_sdk.models.DamageProtocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Damage jobs from the launcher, signed in, against the backend stand-in's demo fleet: report a
 * damage on the protocol of the City Fleet booking that can be started now (with a photo, and with
 * no connection), report a problem and classify a drivers' log on the running Office Pool booking.
 * The screen is tall, so that a booking's rows all show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class DamageJobsTest {
    @Rule
    public final Backend.Running backend = Backend.running();

    /** On the City Fleet booking that can be started, from its damage report to a new damage's form filled in. */
    private ScreenStack newDamageFilledIn(String description) {
        ScreenStack app = ScreenStack.launchSignedIn();
        app.tap("Start");
        app.tap("Report damage");
        // the protocol has come: the known damage's marker shows
        app.await(() -> app.shows("1"));
        app.tap("Report a new damage");
        app.tapMarker(0);
        app.tap("Continue");
        app.tap(R.id.kind);
        app.choose("Other");
        app.type(R.id.description, description);
        app.tap(R.id.image_frame);
        app.takePhoto();
        return app;
    }

    @Test
    public void aDamageWithAPhotoReachesTheBackendAndShowsInTheProtocol() {
        ScreenStack app = newDamageFilledIn("Dent in the door");
        app.tap("Report damage");

        app.await(() -> app.top() instanceof DamageProtocolActivity && app.shows("2"));
        Damage reported = find(protocolOfBooking(1).damages, "Dent in the door");
        assertEquals("Front bumper", reported.locationRecord.name);
        assertEquals(1, reported.images.size());
    }

    @Test
    public void withNoConnectionTheDamageIsKeptAndSentWhenTheBackendIsBack() throws IOException {
        ScreenStack app = newDamageFilledIn("Cracked mirror");
        Api.getInstance().setBackendDomain("127.0.0.1:" + closedPort());
        app.tap("Report damage");

        // kept: the form closes and the protocol shows it at the front bumper
        app.await(() -> app.top() instanceof DamageProtocolActivity && app.shows("2"));
        Api.getInstance().setBackendDomain("127.0.0.1:" + backend.stub().port());
        assertEquals(1, protocolOfBooking(1).damages.size());

        // back on the dashboard, which loads the bookings again
        app.tap("No new damage");
        app.back();
        app.await(() -> protocolOfBooking(1).damages.size() == 2 && find(protocolOfBooking(1).damages, "Cracked mirror").images.size() == 1);
    }

    @Test
    public void fromTheRunningBookingAProblemAndTheCleanlinessAreReported() {
        ScreenStack app = ScreenStack.launchSignedIn();
        app.switchTeam("City Fleet", "Office Pool");
        app.tap("Estate car");

        app.tap("Report a problem");
        assertTrue(app.top() instanceof ProblemReportActivity);
        app.tap("Report a problem");
        app.type(R.id.problem_text, "The boot does not close");
        app.tap("Send");
        app.await(() -> app.top() instanceof ProblemReportActivity);
        app.back();
        app.tap("Rate cleanliness");
        ((RatingBar) app.top().findViewById(R.id.rating)).setRating(4);
        app.tap("Send");
        app.await(() -> app.top() instanceof BookingDetailsActivity);

        JsonNode booking = backend.stub().storedBooking(3);
        assertEquals("problem_report", booking.at("/_problem_reports/0/scope").asText());
        assertEquals("The boot does not close", booking.at("/_problem_reports/0/text").asText());
        assertEquals(4, booking.at("/_cleanliness_ratings/0/rating").asInt());
    }

    @Test
    public void aDriversLogIsClassifiedAsABusinessTripWithItsPurpose() {
        ScreenStack app = ScreenStack.launchSignedIn();
        app.switchTeam("City Fleet", "Office Pool");
        app.tap("Estate car");
        app.tap("Drivers' logs");

        app.tap("Choose the kind of trip");
        app.choose("Business trip");
        // a business trip needs a purpose
        assertNotNull(app.enterInDialog("").getError());
        app.enterInDialog("Airport pickup");
        assertTrue(app.shows("Business trip: Airport pickup"));

        // opened again, the log comes classified from the backend
        app.back();
        app.tap("Drivers' logs");
        app.await(() -> app.shows("Business trip: Airport pickup"));
    }

    // ---- Helpers

    static DamageProtocol protocolOfBooking(int bookingId) {
        AtomicReference<DamageProtocol> protocol = new AtomicReference<>();
        Api.getInstance().getDamageProtocol(RuntimeEnvironment.getApplication(), bookingId, new Callback<DamageProtocol>() {
            @Override
            public void success(DamageProtocol data) { protocol.set(data); }
        });
        Backend.await(() -> protocol.get() != null);
        return protocol.get();
    }

    static Damage find(List<Damage> damages, String description) {
        return damages.stream().filter(d -> description.equals(d.description)).findFirst()
                .orElseThrow(() -> new AssertionError("no damage \"" + description + "\""));
    }

    /** A port of this machine where nothing listens: the backend can't be reached. */
    static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
