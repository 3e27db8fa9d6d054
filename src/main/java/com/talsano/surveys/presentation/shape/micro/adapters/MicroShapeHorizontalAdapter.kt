/*
 * Horizontal variant of the shape rating adapter: each row shows a square shape image of the given
 * width above its answer label. Binding decides from list positions whether a shape is filled. A
 * click stores the answer in selectedAnswer, which rebinds all rows, before telling the listener.
 */
package com.talsano.surveys.presentation.shape.micro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DebouncingOnClickListener

class MicroShapeHorizontalAdapter(
    items: List<QuestionPointAnswer>,
    colorScheme: MicroColorScheme,
    shape: String?,
    private val itemWidth: Int
) : MicroShapeAdapter(
    items = items,
    colorScheme = colorScheme,
    shape = shape
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_micro_shape_horizontal, parent, false)
        // The scheme is passed in so the holder can colour its label once at creation rather than
        // on every bind.
        return HorizontalVH(itemView, colorScheme)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as HorizontalVH).onBind(item, listener, itemWidth)
    }

    inner class HorizontalVH(
        itemView: View,
        colorScheme: MicroColorScheme,
    ) : RecyclerView.ViewHolder(itemView) {

        private val shapeImageview: ImageView =
            itemView.findViewById(R.id.item_micro_shape_horizontal_image)
        private val labelTextView: TextView =
            itemView.findViewById(R.id.item_micro_shape_horizontal_label)

        init {
            labelTextView.setTextColor(colorScheme.answer)
        }

        fun onBind(item: QuestionPointAnswer, onItemClick: Listener?, itemSize: Int) {
            labelTextView.text = item.possibleAnswer
            shapeImageview.layoutParams = shapeImageview.layoutParams.apply {
                // The same size is used for both sides so the shape stays square.
                width = itemSize
                height = itemSize
            }

            // Shapes up to and including the selected answer are drawn as selected
            val selectedAnswerPosition = items.indexOf(selectedAnswer)
            val currentAnswerPosition = items.indexOf(item)
            // With no selection, indexOf gives -1, so nothing is filled. If the third answer
            // (index 2) is chosen, indices 0, 1 and 2 are filled and the rest are not.
            val isSelected = currentAnswerPosition <= selectedAnswerPosition
            val background = getBackgroundDrawable(itemView.context, isSelected)
            shapeImageview.background = background

            itemView.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View?) {
                    // Assigning here triggers notifyDataSetChanged in the base adapter, so the
                    // fill range updates before the listener hears of the click.
                    selectedAnswer = item
                    onItemClick?.onShapeItemClick(item)
                }
            })
        }
    }
}
