/*
 * Row model for a title over a longer text. viewType and layoutId select the row's view, and
 * setDataBinding casts the binding but sets nothing on it. A binding of another type is ignored
 * because of the as? cast.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemDetailedTextBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * A bold title over a longer text, both bound by the layout.
 */
class DetailedTextViewModel(val title: String?,
                            val detailsText: String?) : ItemViewModel {
    override val viewType = RowItemType.DETAILED_TEXT_ITEM
    override val layoutId: Int
        get() = R.layout.item_detailed_text

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemDetailedTextBinding)?.run {

        }
    }
}
