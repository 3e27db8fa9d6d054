package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemLongTextBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * A text of any length with an optional icon before it. When isMoreIndicatorNeeded is true a
 * tap calls onItemClick (e.g. to show all notifications); otherwise the row does not react.
 */
class LongTextViewModel(val text: String,
                        private val textIconDrawable: Drawable?,
                        val isMoreIndicatorNeeded: Boolean,
                        private val onItemClick: () -> Unit) : ItemViewModel {
    override val viewType = RowItemType.BOOKING_NOTE_ITEM
    override val layoutId: Int
        get() = R.layout.item_long_text

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemLongTextBinding)?.run {
            this.text.setCompoundDrawablesWithIntrinsicBounds(textIconDrawable, null, null, null)
        }
    }

    fun onClick() {
        if (isMoreIndicatorNeeded) onItemClick.invoke()
    }
}
