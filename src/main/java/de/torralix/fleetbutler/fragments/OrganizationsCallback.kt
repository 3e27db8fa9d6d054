package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.view.View
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganization

/**
 * Receives the user's organizations before the search options open: the organizations filter is
 * offered only when there is at least one. A failure gets the usual error handling and the options
 * stay closed. The progress goes away either way, and the list button comes back while the map
 * shows POIs.
 */
class OrganizationsCallback(
    activity: Activity,
    private val fragment: DiscoveryMapFragment
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiOrganization>>(activity) {

    override fun success(data: GraphitiGenericArrayResponse<GraphitiOrganization>?) {
        if (fragment.activity == null) {
            return
        }
        fragment.showSearchOptions(data?.data.isNullOrEmpty().not())
    }

    override fun finished() {
        fragment.hideProgress()
        if (fragment.standalonePoisArray.isNotEmpty() || fragment.groupedParkingPoisMap.isNotEmpty()) {
            fragment.binding?.listViewButton?.visibility = View.VISIBLE
        }
    }
}
