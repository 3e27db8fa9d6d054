/*
 * Header row for the profile screen, like the footer but with a nullable title and the image shown
 * in teaserIcon. setDataBinding loads the image's medium URL through PrintHelper.picture only when
 * the view has a context and both the image and its URL are non-null.
 */
package de.torralix.fleetbutler.viewmodels.profileitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemProfileHeaderBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.ItemViewModel
import de.torralix.fleetbutler_sdk.models.Image

class HeaderViewModel(val title: String?,
                      val subtitle: String? = null,
                      var headerImage: Image? = null) : ItemViewModel {
    override val viewType = 19
    override val layoutId: Int
        get() = R.layout.item_profile_header

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemProfileHeaderBinding)?.run {
            teaserIcon.context?.let { context ->
                headerImage?.mediumUrl?.let { url -> PrintHelper.picture(context, url, teaserIcon, 0, true) }
            }
        }
    }
}
