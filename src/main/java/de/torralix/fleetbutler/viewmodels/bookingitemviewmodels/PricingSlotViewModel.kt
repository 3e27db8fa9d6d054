package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemPricingSlotBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * One line of a price list: title and amount, each with an optional info text. The layout hides
 * every null text.
 */
class PricingSlotViewModel(val title: String?,
                           val titleInfo: String?,
                           val subtitle: String?,
                           val subtitleInfo: String?) : ItemViewModel {
    override val viewType = RowItemType.PRICING_SLOT_ITEM
    override val layoutId: Int
        get() = R.layout.item_pricing_slot

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemPricingSlotBinding)?.run {

        }
    }
}
