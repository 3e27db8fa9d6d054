/*
 * Profile row that shows up to three mobility-plan images and forwards taps to a required
 * callback. setDataBinding loads list entries 0, 1 and 2 into teaserIcon1 to teaserIcon3 in that
 * order and ignores any further entries. copyWithImages builds a new instance with another list
 * but the same callback.
 */
package de.torralix.fleetbutler.viewmodels.profileitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemMyMobilityPlansBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.ItemViewModel
import de.torralix.fleetbutler_sdk.models.Image

class MyMobilityPlansViewModel(var mobilityImages: List<Image>? = null,
                               private val onItemClick: () -> Unit) : ItemViewModel {
    override val viewType = 27
    override val layoutId: Int
        get() = R.layout.item_my_mobility_plans

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemMyMobilityPlansBinding)?.run {
            teaserIcon1.context?.let { context ->
                // an existing first or second image without url stops loading the following ones
                mobilityImages?.getOrNull(0)?.let { PrintHelper.picture(context, it.mediumUrl ?: return, teaserIcon1, 0, true) }
                mobilityImages?.getOrNull(1)?.let { PrintHelper.picture(context, it.mediumUrl ?: return, teaserIcon2, 0, true) }
                mobilityImages?.getOrNull(2)?.mediumUrl?.let { url -> PrintHelper.picture(context, url, teaserIcon3, 0, true) }
            }
        }
    }

    fun onClick() {
        onItemClick.invoke()
    }

    fun copyWithImages(newImages: List<Image>): MyMobilityPlansViewModel {
        return MyMobilityPlansViewModel(newImages, onItemClick)
    }
}
