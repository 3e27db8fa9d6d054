package de.torralix.fleetbutler.extensions

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * The bounds grown by the given degrees on every side, e.g. 0.001 adds about 110 m north and
 * south.
 */
fun LatLngBounds.expandByDegrees(degrees: Double): LatLngBounds {
    return LatLngBounds(
        LatLng(southwest.latitude - degrees, southwest.longitude - degrees),
        LatLng(northeast.latitude + degrees, northeast.longitude + degrees)
    )
}
