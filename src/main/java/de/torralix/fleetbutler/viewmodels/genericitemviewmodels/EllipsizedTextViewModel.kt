/*
 * Shows text capped at two lines with an ellipsis, and reveals a more button only when the text is
 * actually cut. setDataBinding sets the icon and line limits, then posts the ellipsis check so it
 * runs after layout. That check writes isMoreButtonNeeded, which onItemClick reads to decide
 * whether to call onMoreClick, so clicks do nothing until the check has run.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View

import androidx.databinding.ViewDataBinding

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemEllipsizedTextBinding
import de.torralix.fleetbutler.extensions.isEllipsized
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class EllipsizedTextViewModel(
    val text: String,
    private val textIconDrawable: Drawable?,
    val onMoreClick: () -> Unit
) : ItemViewModel {

    /**
     * Starts false and is set only inside the posted check, so it reflects the last bind once
     * layout is done.
     */
    private var isMoreButtonNeeded = false
    override val layoutId: Int
        get() = R.layout.item_ellipsized_text

    override val viewType: Int
        get() = 16

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemEllipsizedTextBinding ?: return

        // The icon sits at the start at its intrinsic size; null clears any drawable left from an
        // earlier bind.
        binding.text.setCompoundDrawablesWithIntrinsicBounds(textIconDrawable, null, null, null)

        binding.text.apply {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END

            // Ellipsis can only be detected after the view has measured its text, so the check
            // waits on the view's message queue.
            post {
                if (isEllipsized(this)) {
                    // Text ellipsized, more button needed
                    binding.moreButton.visibility = View.VISIBLE
                } else {
                    // Enough space for full text, no need for more button
                    binding.moreButton.visibility = View.GONE
                }

                // check after setting the button's new visibility
                isMoreButtonNeeded = binding.moreButton.visibility == View.VISIBLE
            }
        }
    }

    fun onItemClick() {
        // A click on text that fits in two lines does nothing.
        if (isMoreButtonNeeded) onMoreClick()
    }
}
