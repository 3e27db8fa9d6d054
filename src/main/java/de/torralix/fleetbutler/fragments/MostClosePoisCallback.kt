package de.torralix.fleetbutler.fragments

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler_sdk.models.Location

/**
 * Receives the POIs nearest to the user's first location fix. The map moves to show the location
 * together with these POIs (or, without any, the area around the location); the camera's idle
 * listener then loads the POIs of that region. The global progress goes away either way.
 */
class MostClosePoisCallback(
    context: Context,
    private val fragment: DiscoveryMapFragment,
    private val location: Location
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>(context) {

    companion object {
        private const val REGION_SPAN_METERS = 500.0
    }

    override fun success(data: GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>?) {
        if (fragment.activity == null || fragment.binding == null) {
            return
        }
        val lat = location.lat ?: return
        val lng = location.lng ?: return
        val locationLatLng = LatLng(lat.toDouble(), lng.toDouble())
        val poiLatLngs = data?.data.orEmpty().mapNotNull { poi ->
            val poiLat = poi.lat ?: return@mapNotNull null
            val poiLng = poi.lng ?: return@mapNotNull null
            LatLng(poiLat.toDouble(), poiLng.toDouble())
        }
        if (poiLatLngs.isEmpty()) {
            fragment.moveMapToBounds(LocationManagerHelper.getLocationBoundAroundLocation(locationLatLng, REGION_SPAN_METERS))
        } else {
            val builder = LatLngBounds.Builder().include(locationLatLng)
            poiLatLngs.forEach { builder.include(it) }
            fragment.moveMapToBounds(builder.build())
        }
    }

    override fun finished() {
        fragment.hideGlobalProgress()
    }
}
