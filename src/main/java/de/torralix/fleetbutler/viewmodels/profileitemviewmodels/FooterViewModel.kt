/*
 * Footer row for the profile screen holding a title, an optional subtitle and an optional image.
 * When bound, the image's medium URL is handed to PrintHelper.picture for the icon view; if the
 * image or its URL is missing, or the view has no context, the icon is not touched here.
 */
package de.torralix.fleetbutler.viewmodels.profileitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemProfileFooterBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.ItemViewModel
import de.torralix.fleetbutler_sdk.models.Image

class FooterViewModel(val title: String,
                      val subtitle: String? = null,
                      var footerImage: Image? = null) : ItemViewModel {
    override val viewType = 26
    override val layoutId: Int
        get() = R.layout.item_profile_footer

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemProfileFooterBinding)?.run {
            icon.context?.let { context ->
                footerImage?.mediumUrl?.let { url -> PrintHelper.picture(context, url, icon, 0, true) }
            }
        }
    }
}
