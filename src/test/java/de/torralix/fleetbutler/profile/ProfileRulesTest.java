/*
 * Pins down the edge rules of the profile screens. Each test starts the screen under test
 * directly, with Screens.start and an explicit intent, instead of navigating there from the
 * launcher. Personal data is opened with the current account as its ARGUMENT_USER extra, editor
 * results are fed back with receiveResult, and the stored state is read back through
 * Screens.account. The settings tests store values and then reopen AppSettingsActivity or query
 * ResourceHelper to see what was kept, and the app settings are cleared after every test.
 */
package de.torralix.fleetbutler.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.AccountActivity;
import de.torralix.fleetbutler.activities.AppSettingsActivity;
import de.torralix.fleetbutler.activities.LicenseNumberEntryActivity;
import de.torralix.fleetbutler.activities.MyMobilityPlansActivity;
import de.torralix.fleetbutler.activities.PersonalDataActivity;
import de.torralix.fleetbutler.activities.TeamSpecificProfileActivity;
import de.torralix.fleetbutler.adapter.AppSettingsAdapter;
import de.torralix.fleetbutler.data.AppSetting;
import de.torralix.fleetbutler.data.SettingType;
import de.torralix.fleetbutler.helper.ResourceHelper;
import de.torralix.fleetbutler_sdk.models.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules behind the profile screens: editors answer only on save, an emptied licence number
 * goes out as null, the licence editor opens once, screens without their data close and forward
 * only inside the app, and the app settings drop a non-numeric number and reset to the white label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileRulesTest {
    /**
     * Every test here begins with a running backend and the driver signed in, so Screens.account
     * has an account to return.
     */
    @Rule
    public final Backend.Running backend = Backend.signedIn();

    @After
    public void clearAppSettings() {
        Screens.clearAppSettings();
    }

    /**
     * Attaches the account as ARGUMENT_USER, which the screen depends on: started without it,
     * PersonalDataActivity finishes at once.
     */
    private static Activity personalData() {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class)
                .putExtra(PersonalDataActivity.ARGUMENT_USER, Screens.account()));
    }

    @Test
    public void editorsAndTheBirthdayPickerClosedWithoutSavingChangeNothing() {
        Activity personalData = personalData();
        // Each pair holds a row's displayed text and its input's id; the id is kept as a string so
        // both fit one array, and it is parsed back before use.
        String[][] editors = {{"Dana Driver", "" + R.id.first_name_input}, {"demo.driver@example.com", "" + R.id.email_input},
                {"+49 170 1234567", "" + R.id.phone_number_input}, {"B072RRE2I55", "" + R.id.license_number_input},
                {"Provided", "" + R.id.street_input}};
        for (String[] editor : editors) {
            Screens.tap(personalData, editor[0]);
            Intent request = Screens.nextStarted(personalData);
            Activity entry = Screens.start(request);
            ((EditText) entry.findViewById(Integer.parseInt(editor[1]))).setText("9999999999");
            entry.findViewById(R.id.modal_close).performClick();
            // Closing with modal_close must end the editor with RESULT_CANCELED and no result
            // intent at all.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
            assertNull(shadowOf(entry).getResultIntent());
            // The cancelled result is still delivered, so the test covers how personal data
            // handles a cancel, not just what the editor returns.
            shadowOf(personalData).receiveResult(request, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
            Screens.settle();
        }
        Screens.tap(personalData, "Apr 12, 1990");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, 2, 7);
        // The negative button dismisses the picker after the date was moved to 1985-03-07, and
        // that date must reach neither the account nor the row.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();

        User kept = Screens.account();
        // Compared as one list so a failure shows every field at once; the street is expected as
        // Hauptstrasse even though its row shows only Provided.
        assertEquals(List.of("Dana", "demo.driver@example.com", "+49 170 1234567", "B072RRE2I55", "Hauptstrasse"),
                List.of(kept.firstName, kept.email, kept.mobileNumber, kept.licenseNumber, kept.customer.streetWithoutHouseNumber));
        assertTrue(Launcher.visibleTexts(personalData).contains("Apr 12, 1990"));
    }

    @Test
    public void anEmptiedLicenceNumberIsSentAsNull() {
        Activity personalData = personalData();
        Screens.tap(personalData, "B072RRE2I55");
        Intent request = Screens.nextStarted(personalData);
        Activity entry = Screens.start(request);
        ((EditText) entry.findViewById(R.id.license_number_input)).setText("");
        entry.findViewById(R.id.modal_secondary_button).performClick();
        Intent result = shadowOf(entry).getResultIntent();
        // RESULT_OK is passed directly and the result intent is kept, so the test can inspect what
        // the editor sent as well as what the backend stored.
        shadowOf(personalData).receiveResult(request, Activity.RESULT_OK, result);
        Screens.settle();

        // Both the user in the result and the account kept afterwards must carry null as the
        // licence number, not an empty string.
        User sent = result.getParcelableExtra(PersonalDataActivity.ARGUMENT_USER);
        assertNull(sent.licenseNumber);
        assertNull(Screens.account().licenseNumber);
    }

    @Test
    public void theLicenceEditorAskedForOpensOnceNotAgainAfterTheSave() {
        // The flag asks the account screen to go on to the licence editor; the next two started
        // intents follow that chain through personal data.
        Activity account = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
                .putExtra(AccountActivity.ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY, true));
        Activity personalData = Screens.start(Screens.nextStarted(account));
        Intent request = Screens.nextStarted(personalData);
        assertEquals(LicenseNumberEntryActivity.class.getName(), request.getComponent().getClassName());
        Activity entry = Screens.start(request);
        ((EditText) entry.findViewById(R.id.license_number_input)).setText("AB12");
        entry.findViewById(R.id.modal_secondary_button).performClick();
        shadowOf(personalData).receiveResult(request, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        Screens.settle();

        assertEquals("AB12", Screens.account().licenseNumber);
        // No further started intent after the save means the licence editor is not opened a second
        // time once its result has arrived.
        assertNull(shadowOf(personalData).getNextStartedActivity());
    }

    @Test
    public void screensWithoutTheirDataCloseAndPlansForwardOnlyInsideTheApp() {
        assertTrue(Screens.start(new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class)).isFinishing());
        // The team profile finishes even with a user attached, so the user alone is not enough for
        // it to stay open.
        assertTrue(Screens.start(new Intent(RuntimeEnvironment.getApplication(), TeamSpecificProfileActivity.class)
                .putExtra(TeamSpecificProfileActivity.ARGUMENT_USER, Screens.account())).isFinishing());

        // The forward intent points at an outside web address; choosing a team must then start
        // nothing and simply close the plans screen.
        Activity plans = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyMobilityPlansActivity.class)
                .putExtra(MyMobilityPlansActivity.ARGUMENT_FORWARD_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"))));
        Screens.tap(plans, "City Fleet");
        assertNull(shadowOf(plans).getNextStartedActivity());
        assertTrue(plans.isFinishing());
    }

    /** Types the text into the number setting's edit dialog, saves and reopens the screen. */
    private static Activity enterNumber(Activity settings, String row, String text) {
        Screens.tap(settings, row);
        Screens.enterInDialog(text);
        // A fresh AppSettingsActivity is started, so the row shows the stored value rather than
        // whatever the dialog left on the old screen.
        return Screens.start(new Intent(settings, AppSettingsActivity.class));
    }

    @Test
    public void aNonNumericNumberSettingIsDroppedAndANumberKept() {
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AppSettingsActivity.class));
        // 47.2701 is the row's starting value, and both later reads are measured against it.
        assertTrue(Launcher.visibleTexts(settings).contains("47.2701"));

        // abc is not a number, so it is dropped and the reopened screen still shows 47.2701.
        settings = enterNumber(settings, "Map default sw lat", "abc");
        assertTrue(Launcher.visibleTexts(settings).contains("47.2701"));

        // A numeric entry is kept, and the reopened screen shows 52.5.
        settings = enterNumber(settings, "Map default sw lat", "52.5");
        assertTrue(Launcher.visibleTexts(settings).contains("52.5"));
    }

    @Test
    public void resetBringsBackTheWhiteLabelValues() {
        // The override is set without going through the settings screen, so only the reset button
        // is under test.
        Screens.overrideAppSetting("support_unscoped_profile", true);
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AppSettingsActivity.class));
        assertTrue(ResourceHelper.getConfigurableBooleanResource(settings, R.bool.support_unscoped_profile));

        // Reset returns the flag to its white-label resource value, so ResourceHelper reads false
        // again.
        settings.findViewById(R.id.reset_button).performClick();
        Screens.settle();

        assertFalse(ResourceHelper.getConfigurableBooleanResource(settings, R.bool.support_unscoped_profile));
    }

    @Test
    public void aSettingsListOfAnotherLengthReplacesTheRows() {
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AppSettingsActivity.class));
        RecyclerView list = settings.findViewById(R.id.app_settings_data);
        ((AppSettingsAdapter) list.getAdapter()).updateAllSettings(List.of(new AppSetting("map_default_sw_lat", SettingType.DOUBLE, 47.2701)));
        Screens.settle();

        // The tall h2000dp screen lets every row be laid out, so the child count equals the number
        // of rows, and a count of 1 shows the old rows were dropped.
        assertEquals(1, list.getChildCount());
    }
}
