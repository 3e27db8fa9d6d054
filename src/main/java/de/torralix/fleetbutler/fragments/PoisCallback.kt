package de.torralix.fleetbutler.fragments

import android.content.Context
import android.view.View
import com.google.android.gms.maps.model.LatLngBounds
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse

/**
 * Receives the POIs of a map region for DiscoveryMapFragment. The map is cleared and drawn again
 * from the answer: POIs with a parking id are grouped into one marker per parking, all others get
 * a marker each. The marker selected before the request is selected again when it is still there.
 * The list button shows only while the region has POIs; the progress goes away either way.
 * latLngBounds is the region the request was made for.
 */
class PoisCallback(
    context: Context,
    private val fragment: DiscoveryMapFragment,
    @Suppress("UNUSED_PARAMETER") latLngBounds: LatLngBounds?,
    private val lastSelectedPoiId: String?,
    private val lastSelectedParkingId: Int?
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>(context) {

    override fun success(data: GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>?) {
        if (fragment.activity == null || fragment.binding == null) {
            return
        }
        val pois = data?.data.orEmpty()
        fragment.lastRequestTotalNumber = data?.meta?.stats?.total?.count
        fragment.clearMap()
        fragment.standalonePoisArray.clear()
        fragment.groupedParkingPoisMap.clear()
        pois.forEach { poi ->
            val parkingId = poi.parkingId
            if (parkingId != null) {
                fragment.groupedParkingPoisMap[parkingId] = fragment.groupedParkingPoisMap[parkingId].orEmpty() + poi
            } else {
                fragment.standalonePoisArray.add(poi)
            }
        }
        fragment.standalonePoisArray.forEach { standalonePoi ->
            fragment.setStandalonePoiMapMarker(standalonePoi, lastSelectedPoiId)
        }
        fragment.groupedParkingPoisMap.forEach { (parkingId, parkingPois) ->
            fragment.setParkingPoiMapMarker(parkingId, parkingPois, lastSelectedParkingId)
        }
        fragment.binding?.listViewButton?.visibility = if (pois.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun finished() {
        fragment.hideProgress()
    }
}
