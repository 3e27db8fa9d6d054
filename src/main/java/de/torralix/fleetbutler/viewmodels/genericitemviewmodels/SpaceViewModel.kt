/*
 * Builds an empty spacer row whose height and background are set when its item_space binding is
 * bound.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemSpaceBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class SpaceViewModel(val height: Int = 16,
                     val backgroundColorResource: Int? = null) : ItemViewModel {
    override val viewType = 23
    override val layoutId: Int
        get() = R.layout.item_space

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemSpaceBinding)?.run {
            // Height is in dp and split between top and bottom padding, e.g. 16 gives 8 dp each;
            // integer division makes 15 give 7 each, 14 in total.
            val heightPx = PrintHelper.dpToPx(height / 2)
            this.spaceLayout.setPadding(0, heightPx, 0, heightPx)
            // A resource id goes through setBackgroundResource; without one the colorPrimary value
            // is set as a plain colour.
            backgroundColorResource?.run { spaceLayout.setBackgroundResource(this) } ?: spaceLayout.setBackgroundColor(ContextCompat.getColor(this.root.context, R.color.colorPrimary))
        }
    }
}
