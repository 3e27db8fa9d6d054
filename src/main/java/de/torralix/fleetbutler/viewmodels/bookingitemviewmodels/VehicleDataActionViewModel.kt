package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.graphics.drawable.Drawable
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemVehicleDataActionBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * Row with an icon, a title (with an optional subtitle), a description, an optional additional
 * text (titleMore), an optional action title and an optional second icon. The layout hides every
 * null value; a tap anywhere calls onItemClick.
 */
open class VehicleDataActionViewModel(var title: String?,
                                      var subtitle: String?,
                                      var description: String?,
                                      var titleMore: String?,
                                      var actionTitle: String?,
                                      var iconDrawable: Drawable?,
                                      var secondaryIconDrawableResource: Drawable? = null,
                                      private val onItemClick: () -> Unit) : ItemViewModel {
    override val viewType = RowItemType.VEHICLE_DATA_ACTION_ITEM
    override val layoutId: Int
        get() = R.layout.item_vehicle_data_action

    /**
     * Texts and visibilities come from the layout; the drawables are set here.
     */
    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemVehicleDataActionBinding)?.run {
            dataImage.setImageDrawable(iconDrawable)
            secondIcon.setImageDrawable(secondaryIconDrawableResource)
        }
    }

    fun onClick() {
        onItemClick.invoke()
    }
}
