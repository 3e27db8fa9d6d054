/*
 * Builds a list row that shows an icon when one is given and otherwise the first letter of its
 * title. setDataBinding fills either the image or the letter view from the constructor values, and
 * onClick simply invokes the stored callback.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import androidx.databinding.ViewDataBinding

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemBoldActionBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class BoldActionRowViewModel(
    val state: EnumBoldActionRowUIState,
    val title: String?,
    val subtitle: String? = null,
    val iconDrawableResource: Int? = null,
    private val onItemClick: () -> Unit
) : ItemViewModel {

    enum class EnumBoldActionRowUIState {
        ICON,
        SIMPLE
    }

    override val layoutId: Int
        get() = R.layout.item_bold_action
    /**
     * This differs from the view types of the other rows in this package.
     */
    override val viewType: Int
        get() = 4

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        // A binding of any other type leaves the views untouched.
        val binding = dataBinding as? ItemBoldActionBinding ?: return

        // A null or empty title gives an empty letter instead of failing; for example, "Trip"
        // shows "T".
        if (iconDrawableResource != null) {
            binding.actionImage.setImageResource(iconDrawableResource)
        } else {
            // Without an icon, the first letter of the title is shown instead
            binding.actionNoIcon.setText(title?.firstOrNull()?.toString().orEmpty())
        }
    }

    fun onClick() {
        onItemClick.invoke()
    }
}
