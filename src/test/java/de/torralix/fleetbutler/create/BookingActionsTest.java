package de.torralix.fleetbutler.create;

import android.app.Activity;
import android.content.Intent;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.BookingActionsActivity;
import de.torralix.fleetbutler.activities.ImageCaptureActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static de.torralix.fleetbutler.Backend.await;
import static de.torralix.fleetbutler.Launcher.visibleTexts;
import static de.torralix.fleetbutler.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The actions of a running booking of the stand-in (the key box of booking 3), run after
 * the QR code on site is scanned through the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingActionsTest {
    @Rule
    public final Backend.Running backend = Backend.running();
    private Activity actions;

    @Before
    public void openTheActionsOfTheRunningBooking() throws Exception {
        signIn(2);
        cameraAvailable();
        // As the booking screen opens them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingActionsActivity.class);
        intent.putParcelableArrayListExtra(BookingActionsActivity.ARGUMENT_BOOKING_ACTIONS, new ArrayList<>(booking(3).bookingActions));
        actions = start(intent);
    }

    /** Taps the key box, scans the code and hands the scan back to the actions screen. */
    private void scanForTheKeyBox(String code) {
        tapRow(actions.findViewById(R.id.recycler_view), "Open key box");
        Intent captureRequest = started(actions, ImageCaptureActivity.class);
        Activity capture = start(captureRequest);
        scan(capture, code);
        answer(actions, captureRequest, capture);
    }

    @Test
    public void keyBoxOpensOnceItsQrCodeIsScannedAndTheResultShows() {
        assertTrue(visibleTexts(actions).contains("Scan the QR code on site to run this action."));

        scanForTheKeyBox("https://portal.fleet.example/s/QR-KEYBOX-1");

        await(() -> dialogTexts().contains("Open key box: done"));
    }

    @Test
    public void scanThatIsNoKnownQrCodeLinkRunsNoAction() {
        // A link that is no QR code link is dropped: nothing is asked and nothing shows.
        List<String> textsBefore = visibleTexts(actions);
        scanForTheKeyBox("https://portal.fleet.example/team/2/cars");
        assertFalse(dialogTexts().contains(actions.getString(R.string.error_qr_code_not_supported)));
        assertEquals(textsBefore, visibleTexts(actions));

        scanForTheKeyBox("https://portal.fleet.example/s/QR-NO-SUCH-CODE");
        await(() -> visibleTexts(actions).contains("Unknown code"));
        assertFalse(dialogTexts().contains("Open key box: done"));
    }
}
