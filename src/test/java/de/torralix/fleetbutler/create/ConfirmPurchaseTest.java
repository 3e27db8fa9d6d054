/*
 * Exercises ConfirmPurchaseActivity under Robolectric against the backend the rule starts, with
 * team 1 signed in before each test. Most tests start the screen from a BookCarTest.confirmation
 * intent, adjust its extras, then tick the terms box and press confirm, polling with await where
 * the backend answers asynchronously. Answers from the pickers it launches, the payment source and
 * the coupon, are injected with receiveResult instead of driving those screens. The coupon
 * purchase test sets the backend's paymentsPaid flag partway through to turn an incomplete payment
 * into a completed one.
 */
package de.torralix.fleetbutler.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.AddCouponActivity;
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity;
import de.torralix.fleetbutler.activities.CouponsActivity;
import de.torralix.fleetbutler.activities.PayInSourcesActivity;
import de.torralix.fleetbutler.fragments.StationBasedConfirmBookingFragment;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Coupon;
import de.torralix.fleetbutler_sdk.models.PayinSource;
import de.torralix.fleetbutler_sdk.models.PayinSourceResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static de.torralix.fleetbutler.Backend.await;
import static de.torralix.fleetbutler.Launcher.visibleTexts;
import static de.torralix.fleetbutler.Screens.*;
import static de.torralix.fleetbutler.create.BookCarTest.confirmation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase confirmation's rules: price preview, payment method, coupon check, cost centre and
 * customer reference, a refused preview, and the purchase of a discount code.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPurchaseTest {
    @Rule
    public final Backend.Running backend = Backend.running();

    @Before
    public void signedIn() throws Exception {
        signIn(1);
    }

    /**
     * Moves now forward by whole days and keeps the clock time, e.g. inDays(4) on a Monday at
     * 09:00 gives Friday at 09:00.
     */
    private static Calendar inDays(int days) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, days);
        return from;
    }

    @Test
    public void businessTripShowsNoPriceAndIsBookedOnTheChosenCostCentreWithTheTrimmedReference() {
        Intent intent = confirmation(car(1), inDays(4), 2);
        // These three extras overwrite confirmation's defaults of a private trip with neither cost
        // centre nor customer reference.
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_IS_PRIVATE, false);
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_WITH_COST_CENTER, true);
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_WITH_CUSTOMER_REFERENCE, true);
        Activity confirm = start(intent);
        // A business trip hides the price layout entirely.
        assertFalse(confirm.findViewById(R.id.price_layout).isShown());
        Spinner costCentres = confirm.findViewById(R.id.cost_center_spinner);
        // The spinner holds two cost centres; index 1 is the one the backend later reports as
        // Engineering.
        assertEquals(2, costCentres.getCount());

        costCentres.setSelection(1);
        ((EditText) confirm.findViewById(R.id.customer_reference)).setText("  PO-77 ");
        ((CompoundButton) confirm.findViewById(R.id.terms_and_conditions)).setChecked(true);
        confirm.findViewById(R.id.confirm_button).performClick();

        await(confirm::isFinishing);
        // The booking is read straight from the result intent, since no calling screen is
        // answered.
        Booking booked = shadowOf(confirm).getResultIntent().getParcelableExtra(StationBasedConfirmBookingFragment.RESULT_CONFIRMED_BOOKING);
        assertFalse(booked.isPrivate);
        assertEquals("Engineering", booked.costCenter.name);
        // The reference typed as "  PO-77 ", with spaces around it, comes back trimmed to "PO-77".
        assertEquals("PO-77", booked.customerReference);
    }

    @Test
    public void unavailablePaymentMethodShowsWhyAndKeepsTheBookingFromBeingConfirmed() {
        Activity confirm = start(confirmation(car(1), inDays(4), 2));
        assertTrue(visibleTexts(confirm).contains("Total price"));
        confirm.findViewById(R.id.payin_source_frame).performClick();
        // Only the request is taken; the payment-source screen is never started, and its answer is
        // injected below.
        Intent pickRequest = started(confirm, PayInSourcesActivity.class);

        // payinSource fetches unavailable sources too, so source 3 can be returned as if the user
        // had chosen it.
        shadowOf(confirm).receiveResult(pickRequest, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SELECTED_PAYIN_SOURCE", (Parcelable) payinSource(3)));
        settle();
        ((CompoundButton) confirm.findViewById(R.id.terms_and_conditions)).setChecked(true);

        assertTrue(visibleTexts(confirm).contains("The PayPal authorisation has expired."));
        // The confirm button stays disabled even though the terms box is checked.
        assertFalse(confirm.findViewById(R.id.confirm_button).isEnabled());
    }

    @Test
    public void refusedPricePreviewOffersToLoadAgainOrToClose() {
        // The e-bike can't be booked for business trips.
        Intent intent = confirmation(car(2), inDays(4), 2);
        // Car 2 as a business trip makes the price preview fail as the screen opens.
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_IS_PRIVATE, false);
        Activity confirm = start(intent);

        List<String> dialog = dialogTexts();
        assertTrue(dialog.contains("Loading failed"));
        assertTrue(dialog.contains("Refresh"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog button's effect run before checking that the screen finishes.
        settle();
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void chosenCouponIsCheckedWithTheBackendAndAnUnknownOneIsDropped() {
        Activity confirm = start(confirmation(car(1), inDays(4), 2));
        // The backend applied the wallet's best coupon to the preview.
        assertTrue(visibleTexts(confirm).contains("Loyalty credit"));

        // Choosing a known code replaces the coupon the backend applied, and the preview then
        // shows its 10,00 € credit.
        chooseCoupon(confirm, "WELCOME10");
        assertTrue(visibleTexts(confirm).contains("Welcome credit"));
        assertTrue(visibleTexts(confirm).contains("10,00 €"));

        chooseCoupon(confirm, "NO-SUCH-CODE");
        assertTrue(visibleTexts(confirm).contains("Unknown coupon code"));
        assertFalse(visibleTexts(confirm).contains("Welcome credit"));
        // After the unknown code is dropped the select row shows again, so another coupon can be
        // chosen.
        assertTrue(confirm.findViewById(R.id.select_coupon).isShown());
    }

    @Test
    public void discountCodeIsNotBoughtWhileItsPaymentIsNotCompleted() {
        Activity addCoupon = start(new Intent(RuntimeEnvironment.getApplication(), AddCouponActivity.class));
        tapRow(addCoupon.findViewById(R.id.recycler_view), "City credit 20");
        Intent buyRequest = started(addCoupon, ConfirmPurchaseActivity.class);
        Activity confirm = start(buyRequest);
        assertTrue(visibleTexts(confirm).contains("18,00 €"));
        // The confirm button starts disabled and only becomes usable once the terms box is ticked.
        assertFalse(confirm.findViewById(R.id.confirm_button).isEnabled());
        ((CompoundButton) confirm.findViewById(R.id.terms_and_conditions)).setChecked(true);

        confirm.findViewById(R.id.confirm_button).performClick();
        await(() -> visibleTexts(confirm).contains("The payment was not completed"));
        assertFalse(confirm.isFinishing());
        // While the payment is incomplete the screen stays open and the wallet still holds just
        // one coupon.
        assertEquals(1, coupons().size());

        // The backend now reports payments as paid, and the same screen is confirmed again without
        // reopening it.
        backend.stub().paymentsPaid = true;
        confirm.findViewById(R.id.confirm_button).performClick();
        await(confirm::isFinishing);
        // Answering the purchase to the code list finishes it, and the wallet then holds two
        // coupons.
        answer(addCoupon, buyRequest, confirm);
        assertTrue(addCoupon.isFinishing());
        assertEquals(2, coupons().size());
    }

    /** The coupon picker answers with the coupon the user chose. */
    private static void chooseCoupon(Activity confirm, String code) {
        // Taps whichever of the two coupon rows is visible, since a test may call this before or
        // after a coupon is shown as selected.
        confirm.findViewById(confirm.findViewById(R.id.select_coupon).isShown() ? R.id.select_coupon : R.id.layout_selected_coupon).performClick();
        Intent request = started(confirm, CouponsActivity.class);
        Coupon coupon = new Coupon();
        coupon.code = code;
        // Only the code is set, so telling a known code from an unknown one is left to the
        // screen's check with the backend.
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RESULT_SELECTED_COUPON", (Parcelable) coupon));
        settle();
    }

    private static PayinSource payinSource(int id) {
        AtomicReference<List<PayinSource>> sources = new AtomicReference<>();
        Api.ParamsForGetPayinSourcesBuilder params = new Api.ParamsForGetPayinSourcesBuilder();
        // Unavailable sources are included so a source that cannot pay, such as source 3, is in
        // the list.
        params.setIncludeUnavailable(true);
        Api.getInstance().getPayinSources(RuntimeEnvironment.getApplication(), params, new Callback<PayinSourceResponse>() {
            @Override
            public void success(PayinSourceResponse data) { sources.set(data.payinSources); }
        });
        await(() -> sources.get() != null);
        // orElseThrow fails the test at once if no source has that id.
        return sources.get().stream().filter(s -> s.id == id).findFirst().orElseThrow();
    }
}
