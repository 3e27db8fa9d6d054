package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.view.View

import androidx.databinding.ViewDataBinding

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemSimpleSwitchBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * Item containing only a simple title and a switch to toggle status. All actions are driven by
 * the provided {@param onCheckChangedListener}.
 *
 * @param title The main title.
 * @param defaultCheckedState The initial checked state of the switch.
 * @param onCheckChangedListener Listener that gets triggered when the switch's state changes.
 */
class SimpleSwitchViewModel(
    val title: String,
    val defaultCheckedState: Boolean,
    val onCheckChangedListener: (
        buttonView: View,
        isChecked: Boolean
    ) -> Unit
) : ItemViewModel {
    override val layoutId: Int
        get() = R.layout.item_simple_switch
    override val viewType: Int
        get() = 22

    /**
     * No view state is set in code; title and defaultCheckedState are read as public properties.
     */
    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemSimpleSwitchBinding ?: return
    }

    /**
     * Each change goes straight to the listener along with the view that fired it. No checked
     * state is kept here, so the listener owns it.
     */
    fun onCheckChanged(view: View, isChecked: Boolean) {
        onCheckChangedListener(view, isChecked)
    }
}
