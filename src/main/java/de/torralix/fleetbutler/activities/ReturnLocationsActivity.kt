/*
 * Lists the return areas passed in the launch intent and starts navigation to an area's center
 * when it is tapped. The adapter gets the list once in onCreate, together with a scroll listener
 * and the view shown when the list is empty. The click handler chooses which pair of center
 * coordinates to navigate to. Without the extra, the screen keeps only its layout and toolbar.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.ReturnLocationsAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler_sdk.models.Area

class ReturnLocationsActivity : IndividualBluetoothConnectionAwareActivity() {

    companion object {
        const val ARGUMENT_RETURN_AREAS = "ARGUMENT_RETURN_AREAS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_locations)
        setupToolbarWithHome()
        // A missing extra returns early, after the layout and toolbar are set, so no adapter,
        // divider or click handler is attached.
        val returnAreas =
            intent.getParcelableArrayListExtra<Area>(ARGUMENT_RETURN_AREAS) ?: return

        val locationRecyclerView: RecyclerView = findViewById(R.id.recycler_view)
        val returnLocationsAdapter = ReturnLocationsAdapter(this, returnAreas)
        locationRecyclerView.itemAnimator = DefaultItemAnimator()
        locationRecyclerView.adapter = returnLocationsAdapter
        val layoutManager = LinearLayoutManager(this)
        locationRecyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                layoutManager.orientation
            )
        )
        val emptyView = findViewById<View>(R.id.empty)
        // Gets its own LinearLayoutManager instance; the one created above is only used to read
        // the orientation for the divider.
        returnLocationsAdapter.applyScrollListener(locationRecyclerView, LinearLayoutManager(this))
        returnLocationsAdapter.applyEmptyState(locationRecyclerView, emptyView)

        // Prefers the navigational coordinates and falls back to lat/lng when either navigational
        // value is null. If the center is null, or the chosen pair also has a null value, the tap
        // does nothing. For example, navigationalLat set but navigationalLng null navigates to
        // lat/lng.
        returnLocationsAdapter.setOnItemClickListener { _, area ->
            if (area.center?.navigationalLat != null && area.center?.navigationalLng != null) {
                MapHelper.navigateWithGoogleMaps(
                    this,
                    LatLng(
                        area.center?.navigationalLat!!.toDouble(),
                        area.center?.navigationalLng!!.toDouble()
                    ),
                    false
                )
            } else if (area.center?.lat != null && area.center?.lng != null) {
                MapHelper.navigateWithGoogleMaps(
                    this,
                    LatLng(
                        area.center?.lat!!.toDouble(),
                        area.center?.lng!!.toDouble()
                    ),
                    false
                )
            }
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "return_locations")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
