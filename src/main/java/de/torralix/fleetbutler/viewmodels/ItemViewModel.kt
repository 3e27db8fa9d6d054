package de.torralix.fleetbutler.viewmodels

import androidx.databinding.ViewDataBinding

/**
 * One row of a list shown by GenericBindableAdapter. The layout binds the row through its
 * itemViewModel variable; setDataBinding does what the layout cannot express (drawables, listeners).
 */
interface ItemViewModel {
    /**
     * Layout inflated for this row; its binding must accept this view model as itemViewModel.
     */
    val layoutId: Int

    /**
     * Distinct for every layout (see RowItemType), since the adapter recycles rows by this value.
     */
    val viewType: Int

    fun setDataBinding(dataBinding: ViewDataBinding)
}
