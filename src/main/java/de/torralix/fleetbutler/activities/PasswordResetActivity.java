package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import de.torralix.fleetbutler.BuildConfig;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;

/**
 * Passwords are reset on the web portal: this opens its reset page in a Chrome tab and closes,
 * so the user comes back to the login screen.
 */
public class PasswordResetActivity extends BaseActivity {

    public static final String PASSWORD_RESET_URL = BuildConfig.HOST_URL + "/users/password/new";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebRoutesHelper.openUrlInChromeTab(this, PASSWORD_RESET_URL, true, false);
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
