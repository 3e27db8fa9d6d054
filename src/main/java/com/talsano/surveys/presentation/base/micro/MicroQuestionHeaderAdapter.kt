/*
 * A RecyclerView adapter that shows exactly one question header row. Each holder it creates
 * inflates the header layout and gets the color scheme. Every bind pushes the same binding data
 * given at construction, whatever the position.
 */
package com.talsano.surveys.presentation.base.micro

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

internal class MicroQuestionHeaderAdapter(
    private val bindingData: QuestionHeaderBindingData,
    private val colorScheme: MicroColorScheme
) :
    RecyclerView.Adapter<MicroQuestionHeaderViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MicroQuestionHeaderViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // The cast requires the layout's root view to be a MicroQuestionHeader. attachToRoot is
        // false because RecyclerView attaches the view itself.
        val view: MicroQuestionHeader = inflater.inflate(R.layout.item_micro_question_header, parent, false) as MicroQuestionHeader
        return MicroQuestionHeaderViewHolder(view, colorScheme)
    }

    override fun onBindViewHolder(
        holder: MicroQuestionHeaderViewHolder,
        position: Int
    ) {
        holder.bind(bindingData)
    }

    override fun getItemCount() = ITEM_COUNT

    companion object {
        /**
         * This is fixed at one, which is why onBindViewHolder ignores position.
         */
        internal const val ITEM_COUNT = 1
    }
}
