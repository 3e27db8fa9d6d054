package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler_sdk.Api;

/**
 * Passwords are reset on the web portal: this opens its reset page in a Chrome tab and closes,
 * so the user comes back to the login screen.
 */
public class PasswordResetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portal of the backend the app is set to (HOST_URL unless changed).
        String url = Api.getInstance().getBackendScheme() + "://" + Api.getInstance().getBackendDomain() + "/users/password/new";
        WebRoutesHelper.openUrlInChromeTab(this, url, true, false);
        finish();
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "password_reset");
    }

    @Override
    void overridePendingTransitionExit() {
        // No screen of its own to leave.
    }
}
