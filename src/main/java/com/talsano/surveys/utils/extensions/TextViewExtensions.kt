/*
 * TextView helpers that set plain or HTML text and hide the view when the text is null or blank,
 * plus one that gives text and links the same color.
 */
package com.talsano.surveys.utils.extensions

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible

internal fun TextView.setTextOrHide(text: String?) {
    isVisible = !text.isNullOrBlank()
    setText(text)
}

internal fun TextView.setHtmlTextOrHide(text: String?) {
    isVisible = !text.isNullOrBlank()
    // Null becomes an empty string before parsing. LinkMovementMethod lets links in the parsed
    // HTML respond to taps.
    setText(SpannableString(HtmlCompat.fromHtml(text.orEmpty(), 0)))
    isClickable = true
    setLinksClickable(true)
    movementMethod = LinkMovementMethod.getInstance()
}

internal fun TextView.setHtmlTextColor(
    @ColorInt color: Int,
) {
    setTextColor(color)
    setLinkTextColor(color)
}
