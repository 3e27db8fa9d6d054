package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.FeatureFlagHelper;
import de.torralix.fleetbutler.helper.LoginMethodsHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Team;

/**
 * Decides where the app goes, without a screen of its own: a signed-out user to the login (or to
 * the choice of login methods when more than one is configured, or to the public discovery map
 * when the flavour has it), a signed-in user to the
 * dashboard. It is started by the splash screen, after a login or sign-out, after a team switch,
 * and by app links, which it hands on to the screen it opens.
 */
public class RoutingActivity extends BaseActivity {

    public static final String ARGUMENT_SHOULD_SHOW_SPLASH = "ARGUMENT_SHOULD_SHOW_SPLASH";
    /**
     * Id of the team to select, as a String.
     */
    public static final String ARGUMENT_TEAM = "ARGUMENT_TEAM";
    public static final String ARGUMENT_STATIC_LINK = "ARGUMENT_STATIC_LINK";

    private static final String DASHBOARD_ACTIVITY_CLASS_NAME = "de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity";

    /**
     * Extras of a push notification, read by the dashboard.
     */
    private static final String[] PUSH_NOTIFICATION_EXTRAS = {"action", "booking_id", "carpool_id", "team_id", "internal_url"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routing decides at once, so a splash (ARGUMENT_SHOULD_SHOW_SPLASH) would only flash.
        if (Api.getInstance().getCurrentUser() == null) {
            openLogin();
        } else {
            selectTeamAndOpenDashboard();
        }
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "routing");
    }

    @Override
    void overridePendingTransitionExit() {
        // Routing has no screen to leave.
    }

    /**
     * The logged-out and password-reset flags and an incoming app link go along. LoginMethods
     * passes all of them on to the login.
     */
    private void openLogin() {
        Intent intent;
        ArrayList<LoginMethodsHelper.LoginMethod> loginMethods = LoginMethodsHelper.getLoginMethods(this);
        if (FeatureFlagHelper.isFeatureEnabled(this, FeatureFlagHelper.EnumFeatureType.DISCOVERY_DASHBOARD)) {
            // The public map first; its authentication wall hands these extras on to the login.
            intent = new Intent(this, DiscoveryDashboardActivity.class);
        } else if (loginMethods != null && loginMethods.size() > 1) {
            intent = new Intent(this, LoginMethodsActivity.class);
            intent.putParcelableArrayListExtra(LoginMethodsActivity.ARGUMENT_LOGIN_METHODS, loginMethods);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }

        Intent incoming = getIntent();
        intent.putExtra(LoginActivity.ARGUMENT_USER_HAS_BEEN_LOGGED_OUT,
                incoming.getBooleanExtra(LoginActivity.ARGUMENT_USER_HAS_BEEN_LOGGED_OUT, false));
        intent.putExtra(LoginActivity.ARGUMENT_PASSWORD_RESET_REQUESTED,
                incoming.getBooleanExtra(LoginActivity.ARGUMENT_PASSWORD_RESET_REQUESTED, false));
        Uri appLink = incoming.getData();
        if (appLink != null) {
            intent.putExtra(ARGUMENT_STATIC_LINK, appLink);
        }

        startActivity(intent);
        finish();
    }

    /**
     * A team passed in ARGUMENT_TEAM is selected first. The dashboard opens either way: when the
     * team cannot be selected, with the team selected before.
     */
    private void selectTeamAndOpenDashboard() {
        Integer teamId = parseTeamId(getIntent().getStringExtra(ARGUMENT_TEAM));
        if (teamId == null) {
            openDashboard();
            return;
        }

        TeamHelper.changeSelectedTeam(this, teamId, new TeamHelper.TeamChangeListener() {
            @Override
            public void teamChanged(Team team) {
                openDashboard();
            }

            @Override
            public void teamChangeFailed() {
                openDashboard();
            }
        }, true, true);
    }

    /**
     * The dashboard is started by its class name. The app link goes along as the intent data,
     * the push notification as its extras.
     */
    private void openDashboard() {
        if (isFinishing()) {
            return;
        }
        Intent incoming = getIntent();
        Intent intent = new Intent();
        intent.setClassName(this, DASHBOARD_ACTIVITY_CLASS_NAME);
        if (incoming.getData() != null) {
            intent.setData(incoming.getData());
        }
        for (String key : PUSH_NOTIFICATION_EXTRAS) {
            String value = incoming.getStringExtra(key);
            if (value != null) {
                intent.putExtra(key, value);
            }
        }

        // The onboarding slides come first; they open the dashboard once they are done.
        if (IntroActivity.isIntroNeeded(this)) {
            Intent introIntent = new Intent(this, IntroActivity.class);
            introIntent.putExtra(IntroActivity.ARGUMENT_FORWARD_INTENT, intent);
            startActivity(introIntent);
        } else {
            startActivity(intent);
        }
        finish();
    }

    private static Integer parseTeamId(String teamId) {
        if (TextUtils.isEmpty(teamId)) {
            return null;
        }
        try {
            return Integer.parseInt(teamId);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
