package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable

import androidx.databinding.ViewDataBinding

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemListOutstandingMoreInfoActionBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * List item containing an icon, a title and a description. A defined {@param onItemClick} will be triggered when
 * user clicks on this item.
 *
 * @param iconDrawable The icon shown. Optional.
 * @param title Main title of the item.
 * @param description Description text.
 * @param onItemClick Runnable to be run when the item gets clicked.
 */
class ListOutstandingMoreInfoActionViewModel(
    val iconDrawable: Drawable? = null,
    val title: String?,
    val description: String?,
    private val onItemClick: () -> Unit
) : ItemViewModel {
    override val layoutId: Int
        get() = R.layout.item_list_outstanding_more_info_action
    override val viewType: Int
        get() = 21

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        // No early return here. With another binding type, the safe calls turn the whole bind into
        // a no-op.
        val binding = dataBinding as? ItemListOutstandingMoreInfoActionBinding

        // Without a drawable, the icon view is not touched by this bind.
        if (iconDrawable != null) {
            binding?.icon?.setImageDrawable(iconDrawable)
        }
    }

    /**
     * Every click is forwarded, with no state check.
     */
    fun onClick() {
        onItemClick.invoke()
    }
}
