/*
 * Row model for a single button: viewType and layoutId select the button's view, setDataBinding
 * sets nothing on it, and onClick passes taps on to the lambda given at construction.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemSimpleButtonBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * A full-width button; a tap calls onItemClick.
 */
class SimpleButtonViewModel(val title: String,
                            private val onItemClick: () -> Unit) : ItemViewModel {
    override val viewType = RowItemType.SIMPLE_BUTTON_ITEM
    override val layoutId: Int
        get() = R.layout.item_simple_button

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemSimpleButtonBinding)?.run {

        }
    }

    /**
     * Invokes onItemClick on every call; repeated taps are not filtered out.
     */
    fun onClick() {
        onItemClick.invoke()
    }
}
