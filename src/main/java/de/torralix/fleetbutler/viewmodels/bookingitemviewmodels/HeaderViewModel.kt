package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemHeaderBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * Section title of the booking screen. The layout hides a null title or subtitle.
 */
class HeaderViewModel(val title: String?,
                      val subtitle: String? = null) : ItemViewModel {
    override val viewType = RowItemType.HEADER_ITEM
    override val layoutId: Int
        get() = R.layout.item_header

    /**
     * Both texts are bound by the layout; nothing is set here.
     */
    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemHeaderBinding)?.run {

        }
    }
}
