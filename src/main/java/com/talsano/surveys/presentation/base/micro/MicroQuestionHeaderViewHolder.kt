/*
 * A view holder for the question header row. The color scheme is applied once, when the holder is
 * created, while bind only refreshes the header's content. Rebinding therefore does not repeat the
 * styling.
 */
package com.talsano.surveys.presentation.base.micro

import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

internal class MicroQuestionHeaderViewHolder(
    private val headerView: MicroQuestionHeader,
    colorScheme: MicroColorScheme
) :
    RecyclerView.ViewHolder(headerView) {
    init {
        headerView.applyColorScheme(colorScheme)
    }

    fun bind(data: QuestionHeaderBindingData) {
        headerView.bindData(data)
    }
}
