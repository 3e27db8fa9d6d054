/*
 * Describes one text row in a data-bound list: the constructor fixes text, colour, typeface,
 * alignment and an optional highlighted part, setDataBinding copies them onto the item_simple_text
 * views, and onClick forwards taps to the optional callback.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemSimpleTextBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class SimpleTextViewModel(val title: String, val textColor: Int? = null, val typeface: Typeface? = Typeface.DEFAULT, val spannedText: String? = null, val textAlignment: Int? = View.TEXT_ALIGNMENT_VIEW_START, val onItemClick: (() -> Unit)? = null) : ItemViewModel {
    override val viewType = 9
    override val layoutId: Int
        get() = R.layout.item_simple_text

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemSimpleTextBinding)?.run {
            // Inside run the name title is the binding's text view, which hides the constructor
            // String; the colorTextDark fallback applies only when textColor is null.
            textColor?.run { title.setTextColor(this) } ?: title.setTextColor(ContextCompat.getColor(title.context, R.color.colorTextDark))
            title.typeface = typeface
            // The default is view-start, so right gravity is used only when a caller passes null
            // explicitly.
            textAlignment?.run { title.textAlignment = this } ?: title.setGravity(Gravity.RIGHT)
            spannedText?.run { PrintHelper.setColorOnPartOfTextView(title, this@SimpleTextViewModel.title, this, ContextCompat.getColor(title.context, R.color.colorTextLight), 1, true) }
        }
    }

    fun onClick() {
        onItemClick?.invoke()
    }
}
