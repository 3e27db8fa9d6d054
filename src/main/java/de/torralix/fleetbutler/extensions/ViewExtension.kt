package de.torralix.fleetbutler.extensions

import android.graphics.Paint
import android.widget.TextView

/**
 * True when the laid-out text was cut with an ellipsis. A view that has not been laid out yet, or
 * null, gives false.
 */
fun isEllipsized(textView: TextView?): Boolean {
    val layout = textView?.layout ?: return false
    val lineCount = layout.lineCount
    if (lineCount == 0) return false
    return layout.getEllipsisCount(lineCount - 1) > 0
}

/**
 * Underlines the whole text, keeping the other paint flags.
 */
fun TextView.addUnderline() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}
