/*
 * Hosts FavoritesFragment and acts as its item listener. newInstance(this) hands this activity to
 * the fragment, so taps and check box changes in the list arrive at the two listener methods here.
 * A tap ends the activity with a result. A selection change is written through FavoritesHelper
 * with the team and station ids, and the screen stays open.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FavoritesAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.fragments.FavoritesFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler_sdk.Api

/**
 * Hosts the favourite stations of the selected team. A tapped station goes back to the caller as
 * FavoritesFragment.ARGUMENT_STATION with RESULT_OK; a ticked or cleared check box adds or removes
 * the station from the favourites.
 */
@AndroidEntryPoint
class FavoritesActivity : Hilt_FavoritesActivity(), FavoritesAdapter.FavoriteRecyclerItemListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        setupToolbarWithHome()
        supportActionBar?.title = getString(R.string.favorite_stations_title)

        // The activity is passed as the FavoriteRecyclerItemListener, so the list's events call
        // back into it.
        val favoritesFragment = FavoritesFragment.newInstance(this)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, favoritesFragment).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_FAVORITES)
    }

    override fun onFavoriteStationClicked(station: GraphitiParking) {
        // The station travels as a parcelable extra of the result intent, and the caller reads it
        // under the same key.
        setResult(Activity.RESULT_OK, Intent().putExtra(FavoritesFragment.ARGUMENT_STATION, station))
        overridePendingTransitionAndFinish()
    }

    override fun onFavoriteStationSelectionChanged(station: GraphitiParking, isSelected: Boolean) {
        // If there is no selected team, or the station has no id, nothing is stored and the check
        // box change is dropped.
        val teamId = Api.getInstance().selectedTeam?.id ?: return
        val stationId = station.id ?: return
        if (isSelected) {
            // Both helper calls take the selected team's id along with the station id.
            FavoritesHelper.addFavoriteStation(this, teamId, stationId)
        } else {
            FavoritesHelper.removeFavoriteStation(this, teamId, stationId)
        }
    }

    /**
     * Returns false because overridePendingTransitionAndFinish already closes the activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
