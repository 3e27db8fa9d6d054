package de.torralix.fleetbutler.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.MapHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.Team;

import java.util.List;

/**
 * The signed-in landing screen: a map of the white label's region with the toolbar (drawer, team,
 * messages, search) over it, the active bookings of the selected team at its bottom, the QR code
 * scan and the friends referral button. Push extras and the app link it was started with are
 * handled once it is created.
 */
public class StationBasedMapDashboardActivity extends DriverDashboardActivity {

    /**
     * Tag of a map marker of a vehicle that is not available.
     */
    public static class UnavailableVehicle {
        public final Car vehicle;

        public UnavailableVehicle(Car vehicle) {
            this.vehicle = vehicle;
        }
    }

    /**
     * Tag of a map marker that stands for several vehicles that are not available.
     */
    public static class UnavailableVehiclesGroup {
        public final List<Car> vehicles;

        public UnavailableVehiclesGroup(List<Car> vehicles) {
            this.vehicles = vehicles;
        }
    }

    private MapView mMapView;
    private TextView mTitle;
    private TextView mNotificationsBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_based_map_dashboard);

        setupMenu();
        setupFriendsReferral();
        setupQrCodeLayout();
        setupBookingsLayout();
        setupToolbar();
        setupMap(savedInstanceState);

        refreshTeams();
        handleAppLinks(getIntent().getData());
        handleBackgroundNotification();
    }

    private void setupToolbar() {
        mTitle = findViewById(R.id.dashboard_title);
        mNotificationsBadge = findViewById(R.id.notifications_badge);
        findViewById(R.id.menu_button).setOnClickListener(v -> getDrawerLayout().openDrawer(GravityCompat.START));
        findViewById(R.id.notifications_layout).setOnClickListener(v -> showMessageCenter());
        findViewById(R.id.search_button).setOnClickListener(v -> onSearchOptions());
    }

    /**
     * The map shows the white label's default region; it has no markers of its own.
     */
    private void setupMap(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(googleMap -> {
            LatLngBounds bounds = MapHelper.getDefaultMapBound(this);
            if (bounds != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        PrintHelper.getDisplayWidth(this, false),
                        getResources().getDisplayMetrics().heightPixels,
                        PrintHelper.dpToPx(32)));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        updateTitle();
        changeQrCodeButtonVisibility(true);
        updateCurrentBooking(false);
        checkAppUserNotifications();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private void updateTitle() {
        Team team = Api.getInstance().getSelectedTeam();
        mTitle.setText(team != null && team.name != null ? team.name : getString(R.string.white_label_app_name));
    }

    /**
     * Another team shows its own bookings, features and referral button.
     */
    @Override
    public void onTeamSelected(Team selectedTeam) {
        super.onTeamSelected(selectedTeam);
        updateTitle();
        changeQrCodeButtonVisibility(true);
        handleFriendsReferralVisibility();
        updateCurrentBooking(false);
    }

    /**
     * The link's team is selected now, so handling it again reaches the booking step directly.
     */
    @Override
    void onTeamSelectedForStaticLink(Team selectedTeam, Uri staticLinkData) {
        onTeamSelected(selectedTeam);
        handleAppLinks(staticLinkData);
    }

    @Override
    protected void onAppLinksHandlingStarted() {
        showGlobalProgress();
    }

    @Override
    protected void onAppLinksHandlingFinished() {
        dismissGlobalProgress();
    }

    /**
     * The map has no pull-to-refresh; the cards show their own loading row.
     */
    @Override
    protected void setRefreshing(boolean refreshing) {
    }

    @Override
    protected void onReceivedAppUserNotifications(List<AppUserNotification> userNotifications) {
        mNotificationsBadge.setText(String.valueOf(userNotifications.size()));
        mNotificationsBadge.setVisibility(userNotifications.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onReceivedEmptyAppUserNotifications() {
        mNotificationsBadge.setVisibility(View.GONE);
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_STATION_BASED_MAP_DASHBOARD);
    }

    @Override
    void overridePendingTransitionExit() {
        // The dashboard is the root screen; leaving it leaves the app.
    }
}
