package de.torralix.fleetbutler.viewmodels.profileitemviewmodels

import android.graphics.drawable.Drawable
import android.view.View
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemNewsletterConsentBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * Newsletter switch with the team's consent text and an optional status line (e.g. that the
 * subscription awaits confirmation). Every change of the switch goes to onCheckedChangeListener.
 *
 * @param additionalInformation The status line; hidden when null.
 * @param checkedInitially The state the switch shows when bound.
 * @param rawIcon The icon at the start; hidden when null.
 */
class NewsletterConsentViewModel(val title: String?,
                                 val description: String?,
                                 additionalInformation: String? = null,
                                 val checkedInitially: Boolean = false,
                                 rawIcon: Drawable? = null,
                                 val onCheckedChangeListener: (buttonView: View, isChecked: Boolean) -> Unit) : ItemViewModel {
    val status: String? = additionalInformation
    val iconDrawable: Drawable? = rawIcon

    override val viewType = RowItemType.NEWSLETTER_CONSENT_ITEM
    override val layoutId: Int
        get() = R.layout.item_newsletter_consent

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemNewsletterConsentBinding)?.run {
            icon.setImageDrawable(iconDrawable)
            // The listener is removed while the state is set, so binding does not count as a
            // change by the user.
            simpleSwitch.setOnCheckedChangeListener(null)
            simpleSwitch.isChecked = checkedInitially
            simpleSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onCheckedChangeListener(buttonView, isChecked)
            }
        }
    }
}
