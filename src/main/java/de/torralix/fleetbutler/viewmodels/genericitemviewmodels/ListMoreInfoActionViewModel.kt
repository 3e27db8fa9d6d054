package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemListMoreInfoActionBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * List item containing an icon, a title and a description.
 * Clicking the item will trigger the {@param onItemClick} callback.
 *
 * @param iconDrawable The icon shown. Optional. If absent, the title starts at the horizontal margin.
 * @param title Title of the item.
 * @param textColor Optional text color for the title.
 * @param description Description text. Optional.
 * @param descriptionTextColor Optional text color of the description.
 * @param onItemClick Runnable to be run when the item gets clicked.
 */
class ListMoreInfoActionViewModel(
    val iconDrawable: Drawable? = null,
    val title: String?,
    val textColor: Int? = null,
    val description: String? = null,
    val descriptionTextColor: Int? = null,
    private val onItemClick: () -> Unit
) : ItemViewModel {
    override val layoutId: Int
        get() = R.layout.item_list_more_info_action
    override val viewType: Int
        get() = 20

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemListMoreInfoActionBinding ?: return

        // The icon's presence also decides the title's start margin further down.
        if (iconDrawable != null) {
            binding.icon.setImageDrawable(iconDrawable)
        }

        // A color is applied on every bind, falling back to the dark text color. A reused row
        // therefore never keeps another item's title color.
        if (textColor != null) {
            binding.title.setTextColor(textColor)
        } else {
            binding.title.setTextColor(
                ContextCompat.getColor(
                    binding.title.context, R.color.colorTextDark
                )
            )
        }

        // Same rule for the description, with the light text color as the fallback. It is resolved
        // through the title's context.
        if (descriptionTextColor != null) {
            binding.description.setTextColor(descriptionTextColor)
        } else {
            binding.description.setTextColor(
                ContextCompat.getColor(
                    binding.title.context, R.color.colorTextLight
                )
            )
        }

        // Margins are recomputed on every bind, so the title's start always matches whether this
        // item has an icon.
        val resources = binding.title.context.resources
        val normalMargin = resources.getDimensionPixelSize(R.dimen.material_normal_margin)
        val horizontalMargin = resources.getDimensionPixelSize(R.dimen.material_horizontal_margin)
        // Requires the title's parent to give margin layout params; any other params type makes
        // this cast throw.
        val params = binding.title.layoutParams as ViewGroup.MarginLayoutParams
        // Without an icon the title starts at the horizontal margin, otherwise at the normal margin
        params.marginStart = if (iconDrawable == null) horizontalMargin else normalMargin
        // Reassigning the params makes the title request a new layout with the changed margin.
        binding.title.layoutParams = params
    }

    fun onClick() {
        onItemClick.invoke()
    }
}
