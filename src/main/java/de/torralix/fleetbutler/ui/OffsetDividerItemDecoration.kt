package de.torralix.fleetbutler.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R

/**
 * Gives every item the given space above and below it, and draws the list divider along the top
 * edge of every item but the first.
 *
 * @param top Space above each item, in pixels.
 * @param bottom Space below each item, in pixels.
 */
class OffsetDividerItemDecoration(context: Context, private val top: Int, private val bottom: Int) : RecyclerView.ItemDecoration() {

    private val divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.list_divider_horizontal)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, top, 0, bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) <= 0) continue
            val dividerTop = child.top - top
            divider.setBounds(left, dividerTop, right, dividerTop + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
