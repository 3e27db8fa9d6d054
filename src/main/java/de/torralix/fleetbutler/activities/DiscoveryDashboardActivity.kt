package de.torralix.fleetbutler.activities

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.fragments.DiscoveryMapFragment
import de.torralix.fleetbutler.fragments.UserAuthenticationWallFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.ResourceHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler_sdk.Api

/**
 * The public discovery map of mobility places. Signed out it is a start screen with two tabs: the
 * map and the authentication wall, which leads to the login or to the registration. Signed in it
 * shows only the map, which then has its own back button.
 */
class DiscoveryDashboardActivity : IndividualActivity(), UserAuthenticationWallFragment.UserAuthenticationWallListener {

    companion object {
        /**
         * The user's team ids (an Integer ArrayList), handed on to the map and the place details.
         */
        const val ARGUMENT_USER_TEAM_IDS = "ARGUMENT_USER_TEAM_IDS"

        /**
         * A LatLng to show at first instead of the default region; only used with ARGUMENT_ZOOM.
         */
        const val ARGUMENT_CAMERA_POSITION = "ARGUMENT_CAMERA_POSITION"
        const val ARGUMENT_ZOOM = "ARGUMENT_ZOOM"
        private const val TAG_MAP = "TAG_MAP"
        private const val TAG_AUTHENTICATION_WALL = "TAG_AUTHENTICATION_WALL"
    }

    private lateinit var mapFragment: DiscoveryMapFragment
    private lateinit var bottomNavigation: BottomNavigationView

    /**
     * Only fine location lets the map show the user's position, so only it counts as granted.
     */
    private val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            if (results[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
                mapFragment.onLocationPermissionGranted()
            } else {
                mapFragment.onLocationPermissionDenied()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discovery_dashboard)

        // A recreated activity gets its fragments back from the fragment manager.
        mapFragment = supportFragmentManager.findFragmentByTag(TAG_MAP) as? DiscoveryMapFragment
            ?: DiscoveryMapFragment.newInstance(
                intent.getIntegerArrayListExtra(ARGUMENT_USER_TEAM_IDS),
                intent.getParcelableExtra<LatLng>(ARGUMENT_CAMERA_POSITION),
                if (intent.hasExtra(ARGUMENT_ZOOM)) intent.getFloatExtra(ARGUMENT_ZOOM, 0f) else null
            ).also { newMapFragment ->
                supportFragmentManager.beginTransaction().add(R.id.container_frame, newMapFragment, TAG_MAP).commit()
            }

        bottomNavigation = findViewById(R.id.bottom_navigation)
        if (Api.getInstance().currentUser != null) {
            bottomNavigation.visibility = View.GONE
        } else {
            bottomNavigation.visibility = View.VISIBLE
            bottomNavigation.setOnItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.discovery_dashboard_map -> showFragment(mapFragment, TAG_MAP)
                    R.id.discovery_dashboard_authentication_wall -> showFragment(getAuthenticationWallFragment(), TAG_AUTHENTICATION_WALL)
                }
                true
            }
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_DISCOVERY_DASHBOARD)
    }

    /**
     * Shows the given fragment in the container and hides the other one; the map keeps its state.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it !== fragment }.forEach { transaction.hide(it) }
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.container_frame, fragment, tag)
        }
        transaction.commit()
    }

    private fun getAuthenticationWallFragment(): UserAuthenticationWallFragment {
        return supportFragmentManager.findFragmentByTag(TAG_AUTHENTICATION_WALL) as? UserAuthenticationWallFragment
            ?: UserAuthenticationWallFragment.newInstance(
                getString(R.string.discovery_dashboard_authentication_wall_title),
                getString(R.string.discovery_dashboard_authentication_wall_description),
                this
            )
    }

    /**
     * Asked by the map when it lacks the location permission; the answer goes back to the map.
     */
    fun checkForLocationPermission() {
        if (LocationManagerHelper.isLocationPermissionNeeded(this)) {
            locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        } else {
            mapFragment.onLocationPermissionGranted()
        }
    }

    /**
     * With open_team_directly_on_register the suggested team's registration opens (as on the
     * login screen); otherwise the public teams can be searched for one to join.
     */
    override fun onRegisterClicked() {
        if (ResourceHelper.getConfigurableBooleanResource(this, R.bool.open_team_directly_on_register)) {
            StaticRedirectsHelper.openSuggestedTeamRegistration(this)
        } else {
            val intent = Intent(this, SearchTeamsActivity::class.java)
            intent.putExtra(SearchTeamsActivity.ARGUMENT_IS_LOGGED_IN_MODE, false)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    /**
     * The map closes its full list first.
     */
    override fun onBackPressed() {
        if (mapFragment.isVisible && mapFragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
