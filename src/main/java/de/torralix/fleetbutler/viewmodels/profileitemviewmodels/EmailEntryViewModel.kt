/*
 * Carries the data for an e-mail entry row in the profile list: title, subtitle, action label, an
 * unconfirmed flag that defaults to false and two optional callbacks. onEmailInfoClick and
 * onConfirmClick each forward to their own callback and do nothing when it is null.
 */
package de.torralix.fleetbutler.viewmodels.profileitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemEmailEntryBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class EmailEntryViewModel(val title: String,
                          val subtitle: String,
                          val actionTitle: String,
                          val isUnconfirmed: Boolean = false,
                          val onEmailInfoItemClick: (() -> Unit)? = null,
                          val onConfirmEmailItemClick: (() -> Unit)? = null) : ItemViewModel {
    override val viewType = 18
    override val layoutId: Int
        get() = R.layout.item_email_entry

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemEmailEntryBinding)?.run {

        }
    }

    fun onEmailInfoClick() {
        onEmailInfoItemClick?.invoke()
    }
    fun onConfirmClick() {
        onConfirmEmailItemClick?.invoke()
    }
}
