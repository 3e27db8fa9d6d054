/*
 * Works on the payment-method list of a signed-in driver. The tests make another method the
 * default, delete one only after confirming, add one through a web page, and pick one in selection
 * mode. The list is reached through MessageCentreTest.messageCentre. rows reads the visible texts
 * from the first method on, so the position of the "Default payment method" label shows which
 * method is the default.
 */
package de.torralix.fleetbutler.payments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.PayInSourcesActivity;
import de.torralix.fleetbutler_sdk.models.PayinSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment methods, opened from the message centre's "Payment methods" notification.
 * The demo driver has a credit card (the default), a SEPA direct debit and an expired PayPal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every notification
public class PaymentMethodsTest {
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    /** Taps the method's row and picks the option from its menu. */
    private static void choose(Activity methods, String method, int option) {
        // Tapping the row opens the activity's popup menu.
        Screens.tap(methods, method);
        ((PayInSourcesActivity) methods).getPopupMenu().getMenu().performIdentifierAction(option, 0);
        // Lets the backend call and the refreshed list come through before the caller looks.
        Screens.settle();
    }

    private static Activity paymentMethods() {
        Activity centre = MessageCentreTest.messageCentre();
        Screens.tap(centre, "Payment methods");
        return Screens.start(Screens.started(centre, PayInSourcesActivity.class));
    }

    /** The rows' texts, from the first method on. */
    private static List<String> rows(Activity methods) {
        List<String> texts = Launcher.visibleTexts(methods);
        // Drops everything above the first "Credit card", such as headers. If that text were
        // missing, indexOf would give -1 and subList would throw IndexOutOfBoundsException.
        return texts.subList(texts.indexOf("Credit card"), texts.size());
    }

    @Test
    public void theSecondMethodMadeDefaultReplacesTheFirst() {
        Activity methods = paymentMethods();
        // The default label follows the credit card, its method.
        assertEquals(List.of("Credit card", "Default payment method", "SEPA direct debit", "PayPal", "The PayPal authorisation has expired."),
                rows(methods));

        choose(methods, "SEPA direct debit", R.id.set_default);

        // The label now follows the SEPA direct debit, and the credit card no longer carries it.
        assertEquals(List.of("Credit card", "SEPA direct debit", "Default payment method", "PayPal", "The PayPal authorisation has expired."),
                rows(methods));
    }

    @Test
    public void aMethodIsDeletedOnlyOnceConfirmedAndAnAddedOneIsSetUpOnItsWebPage() {
        Activity methods = paymentMethods();
        choose(methods, "PayPal", R.id.delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves the method in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        assertTrue(Launcher.visibleTexts(methods).contains("PayPal"));

        choose(methods, "PayPal", R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertFalse(Launcher.visibleTexts(methods).contains("PayPal"));

        methods.findViewById(R.id.add_pay_in_source).performClick();
        // The add button opens a page outside the app; startedOutside returns that intent.
        Intent page = Screens.startedOutside(methods);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The redirect query parameter must lead to a set-up path with a numeric id, such as
        // /d/1/payin_sources/42/setup.
        assertTrue(page.getDataString(), Uri.parse(page.getData().getQueryParameter("redirect")).getPath().matches("/d/1/payin_sources/\\d+/setup"));
        Screens.comeBackTo(methods);
        // Back from the page without finishing, the list notes that the set-up is still open.
        assertTrue(Launcher.visibleTexts(methods).contains("The set-up is not finished yet"));
    }

    @Test
    public void aMethodPickedWhilePayingIsHandedBackWithoutItsMenu() {
        Screens.onboardedPhone();
        // As the purchase confirmation opens it.
        Activity methods = Screens.start(new Intent(Screens.context(), PayInSourcesActivity.class)
                .putExtra(PayInSourcesActivity.ARGUMENT_PAYIN_SOURCE_SELECTION_MODE, true));

        // In selection mode a tap picks the method instead of opening its menu.
        Screens.tap(methods, "SEPA direct debit");

        assertTrue(methods.isFinishing());
        // No popup menu was built for the tap.
        assertNull(((PayInSourcesActivity) methods).getPopupMenu());
        assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());
        PayinSource picked = shadowOf(methods).getResultIntent().getParcelableExtra(PayInSourcesActivity.RESULT_SELECTED_PAYIN_SOURCE);
        // The SEPA direct debit is the method with id 2.
        assertEquals(Integer.valueOf(2), picked.id);
    }
}
