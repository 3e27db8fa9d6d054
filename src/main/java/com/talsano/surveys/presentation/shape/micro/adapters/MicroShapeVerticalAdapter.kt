/*
 * Vertical variant of the shape rating adapter, taking its shape name and end labels from the
 * question's shape settings. Each row has a tinted background, a shape image and a label, and the
 * first and last labels gain the settings' left and right texts. Fill state and clicks work as in
 * the horizontal list: shapes up to the selected answer are filled, and a click sets
 * selectedAnswer before calling the listener.
 */
package com.talsano.surveys.presentation.shape.micro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.theming.ColorHelper

class MicroShapeVerticalAdapter(
    items: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
    private val settings: SurveyPointShapeSettings
) : MicroShapeAdapter(
    items = items,
    colorScheme = colorScheme,
    shape = settings.shape
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_micro_shape_vertical, parent, false)
        return VerticalVH(itemView, colorScheme)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as VerticalVH).onBind(item, listener)
    }

    inner class VerticalVH(
        itemView: View,
        colorScheme: MicroColorScheme,
    ) : RecyclerView.ViewHolder(itemView) {

        private val rootView: View =
            itemView.findViewById(R.id.item_micro_shape_vertical_root)
        private val shapeImageview: ImageView =
            itemView.findViewById(R.id.item_micro_shape_vertical_image)
        private val labelTextView: TextView =
            itemView.findViewById(R.id.item_micro_shape_vertical_label)

        init {
            val filter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue),
                BlendModeCompat.SRC_IN
            )
            // The row background is tinted once per holder with the answer colour at the
            // answer-background opacity, and it is not changed on bind.
            rootView.background.colorFilter = filter

            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: QuestionPointAnswer, onItemClick: Listener?) {
            // The first and last answers carry the scale's left and right labels
            labelTextView.text = when (item.id) {
                items.firstOrNull()?.id ->
                    item.possibleAnswer + if (settings.leftText.isNullOrBlank()) "" else " - ${settings.leftText}"
                items.lastOrNull()?.id ->
                    item.possibleAnswer + if (settings.rightText.isNullOrBlank()) "" else " - ${settings.rightText}"
                else -> item.possibleAnswer
            }

            // Shapes up to and including the selected answer are drawn as selected
            val selectedAnswerPosition = items.indexOf(selectedAnswer)
            val currentAnswerPosition = items.indexOf(item)
            // No selection gives -1, so no row is filled; otherwise every row at or before the
            // selected index is filled.
            val isSelected = currentAnswerPosition <= selectedAnswerPosition
            val background = getBackgroundDrawable(itemView.context, isSelected)
            shapeImageview.background = background

            itemView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    // Setting selectedAnswer rebinds all rows through the base adapter before the
                    // listener is told.
                    selectedAnswer = item
                    onItemClick?.onShapeItemClick(item)
                }
            })
        }
    }
}
