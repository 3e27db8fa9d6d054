/*
 * Provides the shared base for dashboard screens. On creation it registers the device for push,
 * tags error tracking and remote logs with user data, and may ask for notification permission.
 * Subclasses call setupMenu after setting their layout; it wires a two-page pager (team selection
 * at 0, menu at 1), and back presses, drawer closing and team selection all move that pager. It
 * also shows a friends referral button only for teams with a referral message, reads the location
 * once, and forwards the location permission answer to abstract hooks. refreshTeams caches the
 * first page of teams and selects a team when none is selected.
 */
package de.torralix.fleetbutler.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.viewanimator.ViewAnimator;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.fragments.NavigationFragment;
import de.torralix.fleetbutler.fragments.TeamSelectFragment;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.ErrorTrackingHelper;
import de.torralix.fleetbutler.helper.LocationManagerHelper;
import de.torralix.fleetbutler.helper.NotificationsHelper;
import de.torralix.fleetbutler.helper.OnBoardingHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.PushHelper;
import de.torralix.fleetbutler.helper.RemoteLogHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.TeamsResponse;

import me.relex.circleindicator.CircleIndicator;

/**
 * Abstract class to implement a dashboard view and navigation functionality.
 */
public abstract class DashboardActivity extends BaseActivity implements NavigationFragment.DrawerActivity {

    private DrawerLayout mDrawerLayout;
    /**
     * Page indexes of mNavigationAdapter; its getItem returns TeamSelectFragment for 0 and
     * NavigationFragment for any other position.
     */
    protected final int NAVIGATION_PAGE_TEAM_SELECTION = 0;
    protected final int NAVIGATION_PAGE_MENU = 1;
    protected ViewPager mViewPager;
    private View mFriendsReferralFrame;
    /**
     * Request code that lets onRequestPermissionsResult recognise the answer to
     * checkForLocationPermission.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 2;
    /**
     * Set only by readOneTimeCurrentLocation when the helper returns a location directly; stays
     * null until then.
     */
    protected Location mLastKnownLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrintHelper.setTransparentStatusBar(getWindow());
        PushHelper.registerDevice(getApplicationContext());
        setUserErrorData();
        // Notification permission is requested only when the helper reports it is needed and the
        // onboarding permission view has not been shown yet.
        if (NotificationsHelper.checkIfNeedsNotificationPermission(this)) {
            if (!OnBoardingHelper.getNotificationPermissionViewShowedStatus(this)) {
                NotificationsHelper.requestPermissions(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setUserErrorData() {
        ErrorTrackingHelper.setUserData();
        RemoteLogHelper.setUserData();
    }

    /**
     * Sets up the drawer, the navigation pager and its page indicator.
     */
    protected void setupMenu() {
        // Views are looked up in the content view, so subclasses must call this after setting
        // their layout; until then mViewPager and mDrawerLayout are null and the back, drawer and
        // team methods below cannot run.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mNavigationAdapter);
        // Opens on the menu page; team selection is reached by paging back to 0 or through
        // showTeamSelection.
        mViewPager.setCurrentItem(NAVIGATION_PAGE_MENU);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            // Each page selection is reported to analytics under its own custom screen name.
            @Override public void onPageSelected(int position) {
                if (position == NAVIGATION_PAGE_TEAM_SELECTION) {
                    AnalyticsHelper.trackCustomScreen(DashboardActivity.this, "team_selection");
                } else if (position == NAVIGATION_PAGE_MENU) {
                    AnalyticsHelper.trackCustomScreen(DashboardActivity.this, "menu");
                }
            }
            @Override public void onPageScrollStateChanged(int state) { }
        });

        CircleIndicator indicator = findViewById(R.id.view_pager_indicator);
        // Binds the dot indicator to the pager so it follows the current page.
        indicator.setViewPager(mViewPager);
    }

    /**
     * The {@link FragmentPagerAdapter} which serves the pages of team selection and navigation.
     */
    protected final FragmentPagerAdapter mNavigationAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new TeamSelectFragment();
            } else {
                return new NavigationFragment();
            }
        }
        @Override
        public int getCount() {
            return 2;
        }
    };

    @Override
    public void onBackPressed() {
        // Back first leaves team selection for the menu, then closes an open drawer, and only then
        // falls back to the default behaviour; 0 and 1 match NAVIGATION_PAGE_TEAM_SELECTION and
        // NAVIGATION_PAGE_MENU.
        if (mViewPager.getCurrentItem() == 0) {
            mViewPager.setCurrentItem(1);
        }
        else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    public void onDrawerClosed() {
        // Returns the pager to the menu page whenever the drawer closes.
        mViewPager.setCurrentItem(NAVIGATION_PAGE_MENU);
    }

    protected abstract void handleAppLinks(Uri applink);

    /**
     * Sets up the friends referral button.
     */
    protected void setupFriendsReferral() {
        mFriendsReferralFrame = findViewById(R.id.friends_referral_frame);
        // Must run before handleFriendsReferralVisibility and animateFriendsReferralButton, which
        // do nothing while mFriendsReferralFrame is null.
        mFriendsReferralFrame.setOnClickListener(view -> showFriendsReferral());
    }

    /**
     * Handles the visibility of the friends referral button.
     */
    protected void handleFriendsReferralVisibility() {
        // Visibility is decided after the selected team reloads; when there is no team or the
        // button was not set up, the current visibility is left unchanged.
        TeamHelper.reloadSelectedTeam(this, hasTeam -> {
            if (hasTeam && mFriendsReferralFrame != null) {
                Team team = Api.getInstance().getSelectedTeam();
                // The button shows only for a team with a non-empty referral message; a null team
                // or an empty message hides it.
                if (team != null && !TextUtils.isEmpty(team.referralMessage)) {
                    mFriendsReferralFrame.setVisibility(View.VISIBLE);
                    animateFriendsReferralButton();
                } else {
                    mFriendsReferralFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Animates the friends referral button if it is visible and the animation is due.
     */
    protected void animateFriendsReferralButton() {
        // Check if view is visible and if animation needs to be triggered
        if (mFriendsReferralFrame != null
                && mFriendsReferralFrame.getVisibility() == View.VISIBLE
                && TeamHelper.shouldShowFriendsReferralButtonAnimation(this)) {
            // Swings the button for 1000 ms after a 200 ms delay; whether the animation is due is
            // decided by TeamHelper.
            ViewAnimator
                    .animate(mFriendsReferralFrame)
                    .swing()
                    .duration(1000)
                    .startDelay(200)
                    .start();
        }
    }

    /**
     * Opens the friends referral screen.
     */
    protected void showFriendsReferral() {
        startActivity(new Intent(this, FriendsReferralActivity.class));
        // The new screen slides in from the right while this one holds still.
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }

    protected interface OnLocationListener {
        void onReceivedLocation(Location location);
    }

    /**
     * Called from onRequestPermissionsResult, this one when fine location was granted and the next
     * when it was refused.
     */
    protected abstract void onLocationPermissionGranted();

    protected abstract void onLocationPermissionDenied();

    protected abstract void handleBackgroundNotification();

    protected void readOneTimeCurrentLocation(@Nullable OnLocationListener listener) {
        // Two results: the helper's return value, if non-null, becomes mLastKnownLocation, while a
        // location delivered through the callback goes only to the listener, converted to an
        // Android Location.
        Location clientLocation = LocationManagerHelper.requestSingleUpdate(this, new LocationManagerHelper.LocationCallback() {
            @Override
            public void onNewLocationAvailable(de.torralix.fleetbutler_sdk.models.Location location) {
                if (listener != null) {
                    listener.onReceivedLocation(LocationManagerHelper.getAndroidLocationFromSdkLocation(location));
                }
            }
            // Timeout and failure do nothing, so the listener is not called in those cases.
            @Override
            public void onReadLocationTimeout() {

            }
            @Override
            public void onReadLocationFailed() {

            }
        });
        if (clientLocation != null) {
            mLastKnownLocation = clientLocation;
        }
    }

    protected void checkForLocationPermission() {
        // Asks for fine and coarse location only while fine location is missing; when it is
        // already granted there is no prompt and neither permission hook runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Only the first result is checked, which is fine location because it comes first in
            // the request; an empty result array calls neither hook.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermissionGranted();
                } else {
                    onLocationPermissionDenied();
                }
            }
        }
    }

    protected void refreshTeams() {
        Api.getInstance().getTeams(this, new BasicCallback<TeamsResponse>(DashboardActivity.this) {
            @Override
            public void success(TeamsResponse teamsResponse) {
                super.success(teamsResponse);
                // Only page 1 of the response is cached as offline teams; missing pagination or a
                // missing page number skips the cache.
                if (teamsResponse.pagination != null) {
                    if (teamsResponse.pagination.currentPage != null && teamsResponse.pagination.currentPage == 1) {
                        TeamHelper.setOfflineTeams(DashboardActivity.this, teamsResponse);
                    }
                }
                if (teamsResponse.teams != null) {
                    // When no team is selected yet the first returned team is chosen, which also
                    // switches the pager to the menu; an empty list leaves the selection unset.
                    if (Api.getInstance().getSelectedTeam() == null) {
                        if (teamsResponse.teams.size() > 0) {
                            onTeamSelected(teamsResponse.teams.get(0));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void showTeamSelection() {
        mViewPager.setCurrentItem(NAVIGATION_PAGE_TEAM_SELECTION);
    }

    @Override
    public void onTeamSelected(Team selectedTeam) {
        // Stores the choice in the Api singleton, where getSelectedTeam reads it, then returns to
        // the menu page.
        Api.getInstance().setSelectedTeam(this, selectedTeam);
        mViewPager.setCurrentItem(NAVIGATION_PAGE_MENU);
    }
}
