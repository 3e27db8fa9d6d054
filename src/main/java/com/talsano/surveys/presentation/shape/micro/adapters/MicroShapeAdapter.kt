/*
 * Base RecyclerView adapter for a row or column of rating shapes (hearts, thumbs or stars) tinted
 * with the scheme's answer colour. Subclasses inflate and bind the rows, and they ask
 * getBackgroundDrawable for the selected or unselected look. The two tinted drawables are built on
 * first request and then reused by every row. Subclasses' click handlers set selectedAnswer before
 * calling the listener.
 */
package com.talsano.surveys.presentation.shape.micro.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.theming.ColorHelper

abstract class MicroShapeAdapter(
    protected val items: List<QuestionPointAnswer>,
    protected val colorScheme: MicroColorScheme,
    protected val shape: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: Listener? = null

    /**
     * Setting it rebinds every row, because a new selection changes the fill state of all shapes
     * before it, not just the clicked one.
     */
    var selectedAnswer: QuestionPointAnswer? = null
        set(selectedAnswer) {
            field = selectedAnswer
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    /**
     * Built lazily with the first Context seen, then shared by every row in the same state. A null
     * result (unknown shape) is not cached, so loading is retried on each bind.
     */
    private var selectedDrawableCached: Drawable? = null
    private var unselectedDrawableCached: Drawable? = null

    protected fun getBackgroundDrawable(context: Context, isSelected: Boolean): Drawable? {
        return if (isSelected) {
            getSelectedDrawable(context)
        } else {
            getUnselectedDrawable(context)
        }
    }

    private fun getSelectedDrawable(context: Context): Drawable? {
        val drawable = selectedDrawableCached
        return if (drawable == null) {
            selectedDrawableCached = loadBackgroundDrawable(context, isSelected = true)
            selectedDrawableCached
        } else {
            drawable
        }
    }

    private fun getUnselectedDrawable(context: Context): Drawable? {
        val drawable = unselectedDrawableCached
        return if (drawable == null) {
            unselectedDrawableCached = loadBackgroundDrawable(context, isSelected = false)
            unselectedDrawableCached
        } else {
            drawable
        }
    }

    /**
     * An unrecognised or null shape name yields no drawable, which leaves the image without a
     * background.
     */
    private fun loadBackgroundDrawable(context: Context, isSelected: Boolean): Drawable? {
        val backgroundDrawable = when (shape) {
            "hearts" -> ContextCompat.getDrawable(context, R.drawable.ic_micro_heart)
            "thumbs" -> ContextCompat.getDrawable(context, R.drawable.ic_micro_thumb)
            "stars" -> ContextCompat.getDrawable(context, R.drawable.ic_micro_star)
            else -> null
        }

        return if (backgroundDrawable == null) {
            null
        } else {
            val opacity = if (isSelected) {
                MicroColorControlOpacity.ShapeSelected.opacityValue
            } else {
                MicroColorControlOpacity.ShapeNotSelected.opacityValue
            }

            val filter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ColorHelper.getArgbValue(colorScheme.answer, opacity),
                BlendModeCompat.SRC_IN
            )
            // mutate() gives this drawable its own state, so the filter does not tint other
            // drawables loaded from the same resource. SRC_IN keeps the shape's outline and paints
            // it in the answer colour at the chosen opacity.
            backgroundDrawable.mutate().apply { colorFilter = filter }
        }
    }

    interface Listener {
        fun onShapeItemClick(item: QuestionPointAnswer)
    }
}
