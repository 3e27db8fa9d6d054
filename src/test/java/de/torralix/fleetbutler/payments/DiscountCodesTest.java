/*
 * Walks the discount-code screens of a signed-in driver through the Screens and Launcher helpers.
 * It reaches the wallet from the profile and adds a code, picks a code in selection mode and gets
 * it back as the result, and checks that a blank or unknown code is refused. wallet reads the
 * codes back through Screens.coupons, so the stored list can be checked apart from what a screen
 * shows.
 */
package de.torralix.fleetbutler.payments;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.AddCouponActivity;
import de.torralix.fleetbutler.activities.CouponsActivity;
import de.torralix.fleetbutler.activities.ProfileActivity;
import de.torralix.fleetbutler_sdk.models.Coupon;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discount codes in the wallet (LOYAL15 with 8 € left) and adding one, from the
 * profile of a white label with the unscoped profile. (Buying one is ConfirmPurchaseTest's.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every row of the profile
public class DiscountCodesTest {
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    /**
     * The first test overrides an app setting; clearing the settings after each test keeps that
     * override from reaching later tests.
     */
    @After
    public void clearAppSettings() {
        Screens.clearAppSettings();
    }

    /**
     * Only the codes, in the order Screens.coupons returns them.
     */
    private static List<String> wallet() {
        return Screens.coupons().stream().map(c -> c.code).toList();
    }

    @Test
    public void aValidCodeTypedInJoinsTheWalletList() {
        // Set before the dashboard opens, so the profile is built with it.
        Screens.overrideAppSetting("support_unscoped_profile", true);
        Activity dashboard = Screens.dashboard();
        dashboard.findViewById(R.id.navigation_profile).performClick();
        Activity profile = Screens.start(Screens.started(dashboard, ProfileActivity.class));
        Screens.tap(profile, "Discount codes");
        Activity coupons = Screens.start(Screens.started(profile, CouponsActivity.class));
        assertTrue(Launcher.visibleTexts(coupons).containsAll(List.of("Loyalty credit", "8,00 €")));

        coupons.findViewById(R.id.add_coupon).performClick();
        Intent request = Screens.started(coupons, AddCouponActivity.class);
        Activity add = Screens.start(request);
        ((EditText) add.findViewById(R.id.coupon_code)).setText("welcome10");
        add.findViewById(R.id.done).performClick();
        Screens.settle();
        // Hands the add screen's result back to the list, which then shows the new code together
        // with the confirmation text.
        Screens.answer(coupons, request, add);

        assertTrue(Launcher.visibleTexts(coupons).containsAll(List.of("Loyalty credit", "Welcome credit", "10,00 €", "The discount code was added.")));
    }

    @Test
    public void aCodePickedWhilePayingIsHandedBack() {
        Screens.onboardedPhone();
        // As the purchase confirmation opens it.
        Activity coupons = Screens.start(new Intent(Screens.context(), CouponsActivity.class).putExtra(CouponsActivity.ARGUMENT_SELECTION_MODE, true));

        Screens.tap(coupons, "Loyalty credit");

        assertTrue(coupons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        // The result intent carries the picked Coupon as a parcel under RESULT_SELECTED_COUPON;
        // its code is the loyalty one.
        assertEquals("LOYAL15", ((Coupon) shadowOf(coupons).getResultIntent().getParcelableExtra("RESULT_SELECTED_COUPON")).code);
    }

    @Test
    public void aCodeTheBackendRefusesKeepsTheScreenOpenAndABlankOneIsNotSent() {
        Screens.onboardedPhone();
        Activity add = Screens.start(new Intent(Screens.context(), AddCouponActivity.class));
        EditText code = add.findViewById(R.id.coupon_code);

        // A code of spaces only counts as blank: no request is made, so no progress dialog
        // appears.
        code.setText("   ");
        add.findViewById(R.id.done).performClick();
        assertTrue("no request, so no progress", ShadowDialog.getShownDialogs().isEmpty());

        code.setText("NO-SUCH-CODE");
        add.findViewById(R.id.done).performClick();
        // Exactly one dialog, the progress of the single request; settle then lets the refusal
        // come back.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Screens.settle();

        assertFalse(add.isFinishing());
        assertEquals("NO-SUCH-CODE", code.getText().toString());
        // The wallet on the backend still holds only the one code.
        assertEquals(List.of("LOYAL15"), wallet());
    }
}
