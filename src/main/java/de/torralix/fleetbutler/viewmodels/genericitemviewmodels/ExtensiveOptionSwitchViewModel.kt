/*
 * Binds an option row with an optional icon and a description capped at three lines, and shows a
 * show-more button only when that description is truncated. The truncation test is posted so it
 * runs after layout. Its result is stored in isMoreButtonNeeded for onItemClick, which calls
 * onMoreClick only when the button is visible. A null description hides the button at once and
 * leaves the flag as it was.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View

import androidx.databinding.ViewDataBinding

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemExtensiveOptionSwitchBinding
import de.torralix.fleetbutler.extensions.isEllipsized
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class ExtensiveOptionSwitchViewModel(
    val state: EnumExtensiveOptionSwitchUIState,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val iconDrawable: Drawable?,
    val isSwitchSelected: Boolean? = false,
    val onMoreClick: () -> Unit
) : ItemViewModel {

    enum class EnumExtensiveOptionSwitchUIState {
        EDITABLE,
        VIEW_ONLY
    }

    /**
     * Written only by the posted check, so a row whose description is null keeps false from
     * construction.
     */
    private var isMoreButtonNeeded = false
    override val layoutId: Int
        get() = R.layout.item_extensive_option_switch
    override val viewType: Int
        get() = 10

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemExtensiveOptionSwitchBinding ?: return

        // A null icon leaves whatever image the layout or an earlier bind put in rowIcon.
        if (iconDrawable != null) {
            binding.rowIcon.setImageDrawable(iconDrawable)
        }

        // Without a description, the more button is hidden.
        if (description != null) {
            binding.rowDescription.apply {
                maxLines = 3
                ellipsize = TextUtils.TruncateAt.END

                // Deferred because ellipsis is known only once the description view has been
                // measured and laid out.
                post {
                    if (isEllipsized(this)) {
                        // Text ellipsized, more button needed
                        binding.rowDescriptionShowMore.visibility = View.VISIBLE
                    } else {
                        // Enough space for full text, no need for more button
                        binding.rowDescriptionShowMore.visibility = View.GONE
                    }

                    // check after setting the button's new visibility
                    isMoreButtonNeeded = binding.rowDescriptionShowMore.visibility == View.VISIBLE
                }
            }
        } else {
            binding.rowDescriptionShowMore.visibility = View.GONE
        }


    }

    /**
     * Clicks are ignored while the description fits or before the posted check has run.
     */
    fun onItemClick() {
        if (isMoreButtonNeeded) onMoreClick()
    }
}
