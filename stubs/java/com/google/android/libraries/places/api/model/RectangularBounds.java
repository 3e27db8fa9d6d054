// Stand-in for the Places SDK's bounds model
// (com.google.android.libraries.places.api.model.RectangularBounds): the Places versions the Maven
// registry serves lack Places.initialize(Context, String), so the Places part the app uses counts as
// not served. Only the member the app calls is written here, plus the corners the intent needs.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A rectangle given by its south-west and north-east corners. */
public final class RectangularBounds {

    private final LatLng southwest;
    private final LatLng northeast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static RectangularBounds newInstance(LatLngBounds bounds) {
        return new RectangularBounds(bounds.southwest, bounds.northeast);
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }
}
