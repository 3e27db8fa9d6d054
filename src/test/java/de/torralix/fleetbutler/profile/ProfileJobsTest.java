/*
 * Exercises the profile features through Robolectric, with the rule giving every test a running
 * backend and a signed-in driver. Each test checks the outcome both on screen, through
 * Launcher.visibleTexts, and in the account that Screens.account returns. Navigation runs one
 * screen at a time: a tap records an intent, Screens.nextStarted takes that intent, and
 * Screens.start brings it up as an activity. Results from editors are not passed back
 * automatically, so the tests hand them to the calling screen with receiveResult, and edit wraps
 * that round trip for one personal-data row.
 */
package de.torralix.fleetbutler.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.AccountActivity;
import de.torralix.fleetbutler.activities.AppSettingsActivity;
import de.torralix.fleetbutler.activities.LegalDocsActivity;
import de.torralix.fleetbutler.activities.MyOrganizationsActivity;
import de.torralix.fleetbutler.activities.OrganizationOffersActivity;
import de.torralix.fleetbutler.activities.ProfileActivity;
import de.torralix.fleetbutler.activities.TeamSpecificProfileActivity;
import de.torralix.fleetbutler.helper.ResourceHelper;
import de.torralix.fleetbutler_sdk.models.EnumNewsletterSubscriptionState;
import de.torralix.fleetbutler_sdk.models.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile jobs from the launcher, signed in as the demo driver against the backend stand-in:
 * personal data and its editors, the team profile's newsletter, organizations and their offers,
 * a team's legal documents, and an app-settings override of a white-label flag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every row of the profile lists
public class ProfileJobsTest {
    /**
     * As a JUnit rule, the setup and teardown of Backend.signedIn wrap each test method rather
     * than the class as a whole.
     */
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    @After
    public void clearAppSettings() {
        // The last test switches support_unscoped_profile on through the app settings; without
        // this clear, that override would still apply in whichever test runs next.
        Screens.clearAppSettings();
    }

    /** Opens the editor of a personal-data row, types the text and saves. */
    private static void edit(Activity personalData, String row, int input, String text) {
        // The row is found by the text it currently shows, so the caller passes the displayed
        // value, such as the full name, not the raw field value.
        Screens.tap(personalData, row);
        Intent request = Screens.nextStarted(personalData);
        Activity editor = Screens.start(request);
        ((EditText) editor.findViewById(input)).setText(text);
        // modal_secondary_button saves; ProfileRulesTest shows that closing with modal_close
        // instead yields RESULT_CANCELED and no result intent.
        editor.findViewById(R.id.modal_secondary_button).performClick();
        // Hands the editor's own result code and intent back to personal data, so the change is
        // applied the way it is on a real return.
        shadowOf(personalData).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Screens.settle();
    }

    @Test
    public void personalDataEditedFromTheAccountScreenIsKeptByTheBackend() {
        Activity dashboard = Screens.passOverStarted(Screens.dashboard());
        dashboard.findViewById(R.id.navigation_profile).performClick();
        // Without the unscoped-profile setting the profile tab opens AccountActivity; the last
        // test shows the same tab leading to ProfileActivity once that setting is on.
        Activity account = Screens.start(Screens.nextStarted(dashboard));
        assertEquals(AccountActivity.class, account.getClass());
        Screens.tap(account, "Personal data");
        Activity personalData = Screens.start(Screens.nextStarted(account));

        // Once this edit is saved the name row reads Dora Driver, which the final check expects.
        edit(personalData, "Dana Driver", R.id.first_name_input, "Dora");
        edit(personalData, "demo.driver@example.com", R.id.email_input, "dora@example.com");
        edit(personalData, "+49 170 1234567", R.id.phone_number_input, "1709998877");
        edit(personalData, "B072RRE2I55", R.id.license_number_input, "X1234567");
        edit(personalData, "Provided", R.id.street_input, "Nebenweg");
        // The birthday has no editor screen: tapping its row opens a date picker dialog on the
        // same activity, which getLatestDialog returns.
        Screens.tap(personalData, "Apr 12, 1990");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March, which gives Mar 7, 1985 on screen and
        // 1985-03-07 in the account.
        picker.updateDate(1985, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        // The phone number was typed as 1709998877 but is expected back with the +49 prefix, both
        // here and in the kept account.
        assertTrue(Launcher.visibleTexts(personalData).containsAll(List.of("Dora Driver", "dora@example.com", "+491709998877", "X1234567", "Mar 7, 1985")));
        User kept = Screens.account();
        assertEquals("Dora", kept.firstName);
        assertEquals("dora@example.com", kept.email);
        assertEquals("+491709998877", kept.mobileNumber);
        assertEquals("X1234567", kept.licenseNumber);
        // The street row shows Provided rather than the street itself, so the new street can only
        // be checked on the kept account.
        assertEquals("Nebenweg", kept.customer.streetWithoutHouseNumber);
        // Pinning UTC and Locale.US keeps the formatted day of the stored birthday from shifting
        // with the default zone or locale of the machine.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("1985-03-07", day.format(kept.customer.birthday));
    }

    @Test
    public void newsletterOfATeamProfileIsSwitchedOnAndOff() {
        Activity teamProfile = Screens.teamProfile("City Fleet");
        assertEquals(TeamSpecificProfileActivity.class, teamProfile.getClass());

        // The first tap does not subscribe outright: the state becomes CONFIRMATION_REQUESTED and
        // the double opt-in info text appears.
        Screens.tap(teamProfile, "Subscribe to the newsletter");
        assertEquals(EnumNewsletterSubscriptionState.CONFIRMATION_REQUESTED, Screens.account().newsletterSubscriptionState);
        assertTrue(Launcher.visibleTexts(teamProfile).contains(teamProfile.getString(R.string.account_newsletter_double_opt_in_info_text)));

        // Tapping the same row while confirmation is pending sets UNSUBSCRIBED, so the row acts as
        // a toggle.
        Screens.tap(teamProfile, "Subscribe to the newsletter");
        assertEquals(EnumNewsletterSubscriptionState.UNSUBSCRIBED, Screens.account().newsletterSubscriptionState);
    }

    @Test
    public void organizationOffersListItsTeamsAndOpenTheSignUpOfAnother() {
        Activity dashboard = Screens.passOverStarted(Screens.dashboard());
        dashboard.findViewById(R.id.navigation_my_organizations).performClick();
        Activity myOrganizations = Screens.start(Screens.startedInApp(dashboard)); // once the organizations are loaded
        assertEquals(MyOrganizationsActivity.class, myOrganizations.getClass());

        Screens.tap(myOrganizations, "Riverside Cooperative");
        Activity offers = Screens.start(Screens.nextStarted(myOrganizations));
        assertEquals(OrganizationOffersActivity.class, offers.getClass());
        Screens.tap(offers, "Riverside Sharing");

        Intent signUp = Screens.nextStarted(offers);
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        // The team 3 sign-up path is looked for inside the redirect query parameter; the message
        // is the full data string, so a failure shows the whole address.
        assertTrue(signUp.getDataString(), signUp.getData().getQueryParameter("redirect").contains("/teams/3/sign_up"));
    }

    @Test
    public void legalDocumentsOfATeamAreListedWithTheOpenSourceLicences() {
        Activity teamProfile = Screens.teamProfile("Office Pool");
        Screens.tap(teamProfile, "Legal documents");
        Activity legalDocs = Screens.start(Screens.nextStarted(teamProfile));
        assertEquals(LegalDocsActivity.class, legalDocs.getClass());

        List<String> texts = Launcher.visibleTexts(legalDocs);
        // Only this team's documents are listed, Office Pool's and not City Fleet's, with the
        // licences entry beside them.
        assertTrue(texts.toString(), texts.containsAll(List.of("Office Pool terms of use", "Open source licences")));
        assertFalse(texts.toString(), texts.contains("City Fleet terms of use"));
        Screens.tap(legalDocs, "Office Pool terms of use");
        assertTrue(Screens.nextStarted(legalDocs).getDataString().contains("/legal/team-2/terms"));
        Screens.tap(legalDocs, "Open source licences");
        Activity licences = Screens.start(Screens.nextStarted(legalDocs));
        // The licence screen is compared by class name as a string, so the test holds no reference
        // to the library's class.
        assertEquals("com.mikepenz.aboutlibraries.ui.LibsActivity", licences.getClass().getName());
        Screens.awaitShows(licences, "Activity"); // a library the app bundles, defined by the build from its POM
        Screens.assertShows(licences, "The Apache Software License, Version 2.0");
    }

    @Test
    public void anAppSettingOverrideChangesWhatResourceHelperReads() {
        Activity dashboard = Screens.passOverStarted(Screens.dashboard());
        // Checked false first, so the true read after the tap can only come from the setting
        // switched in this test.
        assertFalse(ResourceHelper.getConfigurableBooleanResource(dashboard, R.bool.support_unscoped_profile));
        dashboard.findViewById(R.id.navigation_app_settings).performClick();
        Activity settings = Screens.start(Screens.nextStarted(dashboard));
        assertEquals(AppSettingsActivity.class, settings.getClass());

        Screens.tap(settings, "Support unscoped profile");

        assertTrue(ResourceHelper.getConfigurableBooleanResource(dashboard, R.bool.support_unscoped_profile));
        dashboard.findViewById(R.id.navigation_profile).performClick();
        // Only the target class is checked: with the override on, the profile tab leads to
        // ProfileActivity instead of AccountActivity.
        assertEquals(ProfileActivity.class.getName(), Screens.nextStarted(dashboard).getComponent().getClassName());
    }
}
