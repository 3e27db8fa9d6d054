package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.graphics.drawable.Drawable

/**
 * The distance driven in a booking. It is updated in place when a new car state arrives, so the
 * row keeps its position and only gets rebound.
 */
class DrivenDistanceStateVehicleDataViewModel(title: String?,
                                              subtitle: String?,
                                              iconDrawable: Drawable?,
                                              onItemClick: () -> Unit) :
    VehicleDataViewModel(title, subtitle, iconDrawable, onItemClick = onItemClick) {

    fun updateUI(title: String?, subtitle: String?, iconDrawable: Drawable?) {
        this.title = title
        this.subtitle = subtitle
        this.iconDrawable = iconDrawable
    }
}
