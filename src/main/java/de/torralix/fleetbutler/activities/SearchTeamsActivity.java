/*
 * Shows a list of public teams around a reference point and lets the user change that point by
 * searching a place or by using the device's last known location. onCreate wires up the list and
 * search views. It then refreshes right away, or in logged-in mode first asks for location
 * permission. Two fields, the searched place and the last known location, are shared state:
 * refreshTeams reads them to choose the reference point and whether to sort by distance. The
 * search result, the current-location button, swipe refresh and the permission callbacks each
 * update that state and then call refreshTeams, which creates the list adapter on its first call
 * and afterwards only refilters and reloads it.
 */
package de.torralix.fleetbutler.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.PublicTeamsAdapter;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.KeyboardHelper;
import de.torralix.fleetbutler.helper.LocationManagerHelper;
import de.torralix.fleetbutler.helper.MapHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;

import java.util.Arrays;
import java.util.List;

public class SearchTeamsActivity extends IndividualActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored there.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    private static final String TAG = SearchTeamsActivity.class.getCanonicalName();
    /**
     * Intent extra keys read in onCreate; the place extra may be absent, and the logged-in flag
     * defaults to false.
     */
    public static final String ARGUMENT_SELECTED_PLACE = "ARGUMENT_SELECTED_PLACE";
    public static final String ARGUMENT_IS_LOGGED_IN_MODE = "ARGUMENT_IS_LOGGED_IN_MODE";

    private RecyclerView mPublicTeamsRecyclerView;
    private View mEmptyStateView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText mLocationSearchInput;
    private boolean mIsLoggedInMode;
    /**
     * Place picked through autocomplete or passed in by the intent; while it is non-null it takes
     * precedence over mLastKnownLocation in refreshTeams.
     */
    private Place mSearchedPlace;
    /**
     * Updated from LocationManagerHelper by shouldShowSetCurrentLocationButton, the
     * current-location click and onRefresh; when it is null, refreshTeams falls back to the
     * default map coordinates.
     */
    private Location mLastKnownLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_teams);

        Intent intent = getIntent();
        mIsLoggedInMode = intent.getBooleanExtra(ARGUMENT_IS_LOGGED_IN_MODE, false);
        mSearchedPlace = intent.getParcelableExtra(ARGUMENT_SELECTED_PLACE);

        ActivityExtensionKt.setupToolbarWithHome(this);

        mPublicTeamsRecyclerView = findViewById(R.id.recycler_view);
        mEmptyStateView = findViewById(R.id.empty);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        mPublicTeamsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The decoration takes the manager's orientation, vertical by default. This manager is
        // only read for that orientation; refreshTeams gives the adapter a separate
        // LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, ((LinearLayoutManager) layoutManager).getOrientation());
        final Drawable horizontalDivider = ContextCompat.getDrawable(this, R.drawable.list_divider_horizontal);
        // If the drawable resource resolves to null, the decoration keeps its default divider.
        if (horizontalDivider != null) {
            dividerItemDecoration.setDrawable(horizontalDivider);
        }
        mPublicTeamsRecyclerView.addItemDecoration(dividerItemDecoration);

        mLocationSearchInput = findViewById(R.id.location_search_input);
        mLocationSearchInput.setOnClickListener(view -> {

            // The bias bounds are rebuilt around the location read on each tap; when the helper
            // returns null, the autocomplete runs without a location bias.
            LatLngBounds midEuropeBounds = LocationManagerHelper.getLocationBoundAroundLocation(this, LocationManagerHelper.requestLastKnownLocation(this), 0.5);

            try {
                // refreshTeams relies on getLatLng for the reference point and on getName for the
                // input text, so both must be among the requested fields.
                List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.NAME);
                Autocomplete.IntentBuilder intentBuilder = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields);

                if (midEuropeBounds != null) {
                    intentBuilder.setLocationBias(RectangularBounds.newInstance(midEuropeBounds));
                }

                // Reopening the search prefills the previously chosen place name so the user can
                // edit it.
                if (mSearchedPlace != null) {
                    intentBuilder.setInitialQuery(mSearchedPlace.getName());
                }

                Intent autocompleteActivityIntent = intentBuilder.build(this);
                mLocationSearchActivityResultLauncher.launch(autocompleteActivityIntent);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        });

        View currentLocationLayout = findViewById(R.id.current_location);
        View rightActionButton = findViewById(R.id.right_action_button);
        // This call also stores the last known location in mLastKnownLocation, which the refresh
        // at the end of onCreate reads, so it must run before that refresh.
        if (shouldShowSetCurrentLocationButton()) {
            currentLocationLayout.setVisibility(View.VISIBLE);
            mLocationSearchInput.setHint(getString(R.string.search_teams_current_location_label));
            rightActionButton.setOnClickListener(getReadCurrentLocationOnClickListener());
        } else {
            currentLocationLayout.setVisibility(View.GONE);
            mLocationSearchInput.setHint(getString(R.string.search_teams_address_search_input_hint_label));
            rightActionButton.setOnClickListener(null);
        }
        // The right action button is shown or hidden together with the current-location layout.
        rightActionButton.setVisibility(currentLocationLayout.getVisibility());

        if (mIsLoggedInMode) {
            // if the permission has not been granted --> refresh is called from request result or app needs to be restarted from settings
            if (checkForLocationPermission()) {
                refreshTeams();
            }
        } else {
            refreshTeams();
        }
    }

    /**
     * Registered in a field initializer so the launcher exists before the activity is started, as
     * registerForActivityResult requires. On RESULT_OK with data, the picked place replaces
     * mSearchedPlace and the list reloads. Focus is cleared and the keyboard hidden on every
     * result, including a cancel.
     */
    private final ActivityResultLauncher<Intent> mLocationSearchActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // There are no request codes
                    Intent data = result.getData();
                    // Handle the Intent
                    if (data != null) {
                        mSearchedPlace = Autocomplete.getPlaceFromIntent(data);
                        refreshTeams();
                    }
                }
                mLocationSearchInput.clearFocus();
                KeyboardHelper.hideKeyboard(this, mLocationSearchInput);
            }
    );

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "search_teams");
    }

    /**
     * Has the side effect of updating mLastKnownLocation; it returns true only when the helper
     * returned a location.
     */
    private boolean shouldShowSetCurrentLocationButton() {
        mLastKnownLocation = LocationManagerHelper.requestLastKnownLocation(this);
        return mLastKnownLocation != null;
    }

    /**
     * Clearing the searched place and the input text makes refreshTeams fall through to the
     * freshly read device location, sorted by distance.
     */
    private View.OnClickListener getReadCurrentLocationOnClickListener() {
        return view -> {
            mSearchedPlace = null;
            mLocationSearchInput.setText("");
            mLastKnownLocation = LocationManagerHelper.requestLastKnownLocation(SearchTeamsActivity.this);
            refreshTeams();
        };
    }

    /**
     * Picks the reference point in priority order. A searched place comes first and is not sorted
     * by distance; next is the last known location, sorted by distance. Last come the default map
     * coordinates, unsorted, or null if either default is missing. Example: with no searched place
     * and a location at 52.5, 13.4, the adapter gets LatLng(52.5, 13.4) with byDistance true.
     */
    private void refreshTeams() {
        LatLng referenceLocation;
        boolean byDistance;

        if (mSearchedPlace == null) {
            if (mLastKnownLocation != null) {
                referenceLocation = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                byDistance = true;
            } else {
                Double defaultLat = MapHelper.getDefaultLatitude(this);
                Double defaultLong = MapHelper.getDefaultLongitude(this);
                referenceLocation = null;
                if (defaultLat != null && defaultLong != null) {
                    referenceLocation = new LatLng(defaultLat, defaultLong);
                }

                byDistance = false;
            }
        } else {
            referenceLocation = mSearchedPlace.getLatLng();
            byDistance = false;
            // Keeps the input showing the name of the place the list is filtered by, including a
            // place passed in through the intent.
            mLocationSearchInput.setText(mSearchedPlace.getName());
        }

        // The adapter is created on the first refresh only. Later refreshes keep its scroll,
        // empty-state and click wiring and just swap the filters before reloading.
        PublicTeamsAdapter adapter = (PublicTeamsAdapter) mPublicTeamsRecyclerView.getAdapter();

        if (adapter == null) {
            adapter = new PublicTeamsAdapter(referenceLocation, mSwipeRefreshLayout, byDistance, mIsLoggedInMode);
            mPublicTeamsRecyclerView.setAdapter(adapter);

            adapter.applyScrollListener(mPublicTeamsRecyclerView, new LinearLayoutManager(this));
            adapter.applyEmptyState(mPublicTeamsRecyclerView, mEmptyStateView);
            adapter.setOnItemClickListener((view, item) -> {
                // Taps on items lacking an id or a signup URL are ignored.
                if (item.id != null && item.signupUrl != null) {
                    WebRoutesHelper.openUrlInChromeTab(this, item.signupUrl, true, mIsLoggedInMode);
                }
            });
        } else {
            adapter.setFilters(referenceLocation, byDistance);
            adapter.reload(this, false);
        }
    }

    //region Location Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; it belongs to ACCESS_FINE_LOCATION, the first
        // permission requested in checkForLocationPermission. An empty result array is ignored.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onRefresh();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // user has denied the permission and checked "never ask again"
                showDeniedAndNotShowAgainState();
            } else {
                // When the permission is denied but can still be asked for, the list is loaded
                // anyway; if no location comes back, refreshTeams uses the default coordinates.
                onRefresh();
            }
        }
    }

    /**
     * Only fine location is checked, but both fine and coarse are requested. It returns false
     * while the request is pending, which leaves the caller's refresh to
     * onRequestPermissionsResult.
     */
    private boolean checkForLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            return false;
        }
        return true;
    }

    /**
     * The dialog's only button leads to this app's page in the system settings, identified by the
     * package name.
     */
    private void showDeniedAndNotShowAgainState() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.WhiteLabelAlertDialog);
        builder.setTitle(getString(R.string.location_permission_search_title));
        builder.setMessage(getString(R.string.location_permission_search_teams_info_text));
        builder.setPositiveButton(getString(R.string.intro_screen_change_settings_button), (dialog, i) -> {
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            settingsIntent.setData(uri);
            mLocationPermissionSettingsResultLauncher.launch(settingsIntent);
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * The result code is ignored: every return from the settings screen re-reads the location and
     * refreshes, picking up a permission the user may have granted there.
     */
    private final ActivityResultLauncher<Intent> mLocationPermissionSettingsResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onRefresh()
    );
    //endregion

    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        KeyboardHelper.hideKeyboard(this, mLocationSearchInput);
        overridePendingTransitionAndFinish();
        return false;
    }


    @Override
    public void onRefresh() {
        // Re-reading the location here lets swipe refresh and the permission callbacks use a
        // location that has become available since onCreate.
        mLastKnownLocation = LocationManagerHelper.requestLastKnownLocation(this);
        refreshTeams();
    }
}
