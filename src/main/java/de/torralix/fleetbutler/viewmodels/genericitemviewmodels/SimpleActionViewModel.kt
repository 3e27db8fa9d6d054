package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable

import androidx.databinding.ViewDataBinding

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemSimpleActionBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * List item containing a title, a badge number, an icon, an action title and an optional second icon.
 * A defined {@param onItemClick} will be triggered when user clicks on this item.
 *
 * @param title The card title. Optional.
 * @param badgeNumber The number shown on a badge. Optional.
 * @param iconDrawable The drawable of the main icon. Optional.
 * @param actionTitle The action title. Optional.
 * @param secondIconDrawable An optional second icon.
 * @param onItemClick Runnable to be run when the item gets clicked.
 */
class SimpleActionViewModel(
    val title: String?,
    val badgeNumber: String? = null,
    val iconDrawable: Drawable? = null,
    val actionTitle: String? = null,
    val secondIconDrawable: Drawable? = null,
    private val onItemClick: () -> Unit
) : ItemViewModel {
    override val layoutId: Int
        get() = R.layout.item_simple_action
    override val viewType: Int
        get() = 7

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        // A binding of another type makes each safe call below do nothing instead of throwing.
        val binding = dataBinding as? ItemSimpleActionBinding

        // Only the drawables are set in code; title, badge and action title are public properties.
        if (iconDrawable != null) {
            binding?.dataImage?.setImageDrawable(iconDrawable)
        }

        // The second icon is optional. When it is null, its view is not touched.
        if (secondIconDrawable != null) {
            binding?.secondIcon?.setImageDrawable(secondIconDrawable)
        }
    }

    /**
     * Every click is forwarded to onItemClick without any guard.
     */
    fun onClick() {
        onItemClick.invoke()
    }
}
