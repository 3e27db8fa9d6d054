/*
 * Holds title, subtitle, action label and an optional tap callback for an
 * item_title_subtitle_action row of view type 17; onClick runs the callback when one was given and
 * does nothing otherwise.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemTitleSubtitleActionBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class TitleSubtitleActionViewModel(val title: String, val subtitle: String,
                                   val actionTitle: String,
                                   val onItemClick: (() -> Unit)? = null) : ItemViewModel {
    override val viewType = 17
    override val layoutId: Int
        get() = R.layout.item_title_subtitle_action

    /**
     * The safe cast turns a binding of any other layout class into a no-op.
     */
    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemTitleSubtitleActionBinding)?.run {

        }
    }

    fun onClick() {
        onItemClick?.invoke()
    }
}
