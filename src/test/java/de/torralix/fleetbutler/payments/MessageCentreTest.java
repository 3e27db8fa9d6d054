/*
 * Checks the message centre that the dashboard's action-required prompt leads to, and the
 * app-update prompt, opened directly with a hand-built version response. messageCentre is
 * package-visible and also serves PaymentMethodsTest as its way in. Notifications that ask for an
 * action stay listed after their screen is opened, while a plain message leaves the list once its
 * details are read.
 */
package de.torralix.fleetbutler.payments;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.ActionRequiredDialogActivity;
import de.torralix.fleetbutler.activities.AppUpdateActivity;
import de.torralix.fleetbutler.activities.AppUserNotificationsActivity;
import de.torralix.fleetbutler.activities.InAppNotificationDetailsActivity;
import de.torralix.fleetbutler.activities.MyBookingsActivity;
import de.torralix.fleetbutler.activities.PayInSourcesActivity;
import de.torralix.fleetbutler_sdk.models.AppVersionResponse;
import de.torralix.fleetbutler_sdk.models.EnumAppUpdateAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre the dashboard's action-required prompt opens, and the app-update
 * prompt. The demo driver has four unread notifications: drivers' logs and payment methods (both
 * ask for an action), a car that is waiting, and the operator's message about winter tyres.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every notification
public class MessageCentreTest {
    /**
     * Signed in before each test, so the dashboard shows the demo driver's notifications.
     */
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    /** Dashboard, its prompt "2 messages need your attention", "Show": the message centre. */
    static Activity messageCentre() {
        // The dashboard starts the prompt on its own. The prompt is opened, answered with "Show"
        // and its result handed back, after which the dashboard starts the message centre.
        Activity dashboard = Screens.dashboard();
        Intent prompt = Screens.started(dashboard, ActionRequiredDialogActivity.class);
        Activity dialog = Screens.start(prompt);
        assertTrue(Launcher.visibleTexts(dialog).contains("2 messages need your attention."));
        dialog.findViewById(R.id.show).performClick();
        Screens.answer(dashboard, prompt, dialog);
        return Screens.start(Screens.started(dashboard, AppUserNotificationsActivity.class));
    }

    @Test
    public void anOperatorsMessageIsReadInItsDetailsAndLeavesTheList() {
        Activity centre = messageCentre();
        // On failure, the message lists every visible text.
        assertTrue(Launcher.visibleTexts(centre).toString(), Launcher.visibleTexts(centre).containsAll(List.of("Drivers' logs", "Payment methods", "A car is waiting", "Winter tyres")));

        Screens.tap(centre, "Winter tyres");
        Activity details = Screens.start(Screens.started(centre, InAppNotificationDetailsActivity.class));

        assertTrue(Launcher.visibleTexts(details).contains("All City Fleet cars now run on winter tyres."));
        // Opening the details takes the message off the centre's list at once, while the others
        // stay.
        assertFalse(Launcher.visibleTexts(centre).contains("Winter tyres"));
        assertTrue(Launcher.visibleTexts(centre).contains("A car is waiting"));
    }

    @Test
    public void aNotificationAboutSomethingToDoOpensItsScreenAndStaysUntilItIsDone() {
        Activity centre = messageCentre();

        Screens.tap(centre, "Drivers' logs");
        // The drivers' logs notification opens the bookings with the extra that asks for the open
        // logs.
        assertTrue(Screens.started(centre, MyBookingsActivity.class).getBooleanExtra("argument_show_open_drivers_logs", false));
        Screens.tap(centre, "Payment methods");
        // Only that the payment screen was started is asserted; its intent is not used.
        Screens.started(centre, PayInSourcesActivity.class);

        // Coming back, both action notifications are still listed, since nothing was done on their
        // screens.
        Screens.comeBackTo(centre);
        assertTrue(Launcher.visibleTexts(centre).containsAll(List.of("Drivers' logs", "Payment methods")));
    }

    private static Activity updatePrompt(EnumAppUpdateAction action) {
        // Only the recommended action and the store address are set, and they are all the prompt
        // is given.
        AppVersionResponse version = new AppVersionResponse();
        version.recommendedAction = action;
        version.appUpdateUrl = "market://details?id=de.torralix.fleetbutler";
        return Screens.start(new Intent(Screens.context(), AppUpdateActivity.class).putExtra(AppUpdateActivity.ARGUMENT_APP_VERSION, version));
    }

    private static void pressBack(Activity activity) {
        // Sends a back key down and then up, as a real key press does; an activity acts on back at
        // the key-up of a press it saw start.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aForcedUpdateCanNeitherBePutOffNorLeftWithBackWhileASuggestedOneCan() {
        Activity forced = updatePrompt(EnumAppUpdateAction.FORCE_UPDATE);
        assertTrue(Launcher.visibleTexts(forced).contains("Update required"));
        // A forced update offers no "later".
        assertFalse(forced.findViewById(R.id.later).isShown());
        pressBack(forced);
        // Back is ignored: the forced prompt stays open.
        assertFalse(forced.isFinishing());
        forced.findViewById(R.id.update).performClick();
        // Update opens the store address taken from the version response.
        assertEquals("market://details?id=de.torralix.fleetbutler", shadowOf(forced).getNextStartedActivity().getDataString());
        assertFalse("still there when the user comes back from the store", forced.isFinishing());

        Activity suggested = updatePrompt(EnumAppUpdateAction.SUGGEST_UPDATE);
        assertTrue(Launcher.visibleTexts(suggested).contains("Update available"));
        // A suggested update can be put off with "later", which closes the prompt.
        suggested.findViewById(R.id.later).performClick();
        assertTrue(suggested.isFinishing());
        Activity suggestedAgain = updatePrompt(EnumAppUpdateAction.SUGGEST_UPDATE);
        // Back on a suggested update closes it too.
        pressBack(suggestedAgain);
        assertTrue(suggestedAgain.isFinishing());
    }
}
