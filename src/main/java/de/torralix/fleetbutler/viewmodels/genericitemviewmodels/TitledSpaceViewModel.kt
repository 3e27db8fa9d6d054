/*
 * Describes a spacer row with an optional title for the item_titled_space layout; on binding it
 * sets only the background, using the given resource when present and the colorPrimary colour
 * otherwise.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemTitledSpaceBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class TitledSpaceViewModel(val title: String?,
                           val backgroundColorResource: Int? = null) : ItemViewModel {
    override val viewType = 24
    override val layoutId: Int
        get() = R.layout.item_titled_space

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemTitledSpaceBinding)?.run {
            // Same fallback as SpaceViewModel, so both spacer types look alike when no resource is
            // passed.
            backgroundColorResource?.run { spaceLayout.setBackgroundResource(this) } ?: spaceLayout.setBackgroundColor(ContextCompat.getColor(this.root.context, R.color.colorPrimary))
        }
    }
}
