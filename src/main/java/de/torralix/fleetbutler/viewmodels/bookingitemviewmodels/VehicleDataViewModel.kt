package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.graphics.drawable.Drawable
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemVehicleDataBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * Row with an icon, a title and a subtitle, and at its end either an action title, a second icon
 * or a more indicator (in that order of precedence). A tap anywhere calls onItemClick.
 *
 * @param trailingIcon Second icon, shown only without an action title.
 * @param isMoreIndicatorNeeded Shows the more indicator when there is neither action title nor second icon.
 */
open class VehicleDataViewModel(var title: String?,
                                var subtitle: String?,
                                var iconDrawable: Drawable?,
                                var actionTitle: String? = null,
                                trailingIcon: Drawable? = null,
                                val isMoreIndicatorNeeded: Boolean? = false,
                                private val onItemClick: () -> Unit) : ItemViewModel {
    var secondIconDrawable: Drawable? = trailingIcon

    override val viewType = RowItemType.VEHICLE_DATA_ITEM
    override val layoutId: Int
        get() = R.layout.item_vehicle_data

    /**
     * Texts and visibilities come from the layout; the drawables are set here.
     */
    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemVehicleDataBinding)?.run {
            dataImage.setImageDrawable(iconDrawable)
            secondIcon.setImageDrawable(secondIconDrawable)
        }
    }

    fun onClick() {
        onItemClick.invoke()
    }
}
