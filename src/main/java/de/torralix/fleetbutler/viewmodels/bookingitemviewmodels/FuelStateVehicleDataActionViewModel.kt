package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.graphics.drawable.Drawable

/**
 * Fuel or charge level of a booking's vehicle with the return requirement. It is updated in place
 * when a new car state arrives, so the row keeps its position and only gets rebound.
 *
 * @param title The remaining fuel.
 * @param description What is shown (fuel or charge status).
 * @param titleMore The return requirement, if any.
 * @param actionTitle Title of the info button.
 * @param secondaryIcon The fuel card icon, if the vehicle has one.
 */
class FuelStateVehicleDataActionViewModel(title: String?,
                                          subtitle: String?,
                                          description: String?,
                                          titleMore: String?,
                                          actionTitle: String?,
                                          iconDrawable: Drawable?,
                                          secondaryIcon: Drawable?,
                                          onItemClick: () -> Unit) :
    VehicleDataActionViewModel(title, subtitle, description, titleMore, actionTitle, iconDrawable, secondaryIcon, onItemClick) {

    fun updateUI(title: String?,
                 subtitle: String?,
                 description: String?,
                 titleMore: String?,
                 actionTitle: String?,
                 iconDrawable: Drawable?,
                 secondaryIcon: Drawable?) {
        this.title = title
        this.subtitle = subtitle
        this.description = description
        this.titleMore = titleMore
        this.actionTitle = actionTitle
        this.iconDrawable = iconDrawable
        this.secondaryIconDrawableResource = secondaryIcon
    }
}
