/*
 * Binds one option of a multiple-choice point to a recycled row: the label shows the option text
 * with a checked or unchecked check box, and the comment field appears only for a chosen option
 * that allows a comment. Colors and the input hint are set once per holder in init. bind runs on
 * every use of the row and installs fresh click, text and focus callbacks. Comment edits are
 * written straight into the item, so the typed text comes back when the row is bound again.
 */
package com.talsano.surveys.presentation.multiple.micro

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.widget.MicroTalsanoCommentField

/**
 * A row of item_micro_multiple: the option with a check box, and its comment field while chosen.
 */
class MicroSurveyPointMultipleViewHolder(
    view: View,
    colorScheme: MicroColorScheme,
) : RecyclerView.ViewHolder(view) {

    private val labelView: TextView = view.findViewById(R.id.item_micro_multiple_label)
    private val commentField: MicroTalsanoCommentField = view.findViewById(R.id.item_micro_multiple_comment)

    init {
        labelView.setTextColor(colorScheme.answer)
        TextViewCompat.setCompoundDrawableTintList(labelView, ColorStateList.valueOf(colorScheme.answer))
        commentField.applyColorScheme(colorScheme)
        commentField.setInputHint(view.context.getString(R.string.talsano_input_text_placeholder))
    }

    fun bind(
        item: MicroSurveyPointMultipleAnswerItem,
        onAnswerItemClick: () -> Unit,
        onCommentChanged: () -> Unit,
        onCommentFieldFocus: () -> Unit,
    ) {
        labelView.text = item.answer.possibleAnswer
        labelView.isSelected = item.isSelected
        // These are the platform's stock check box drawables. They are drawn at the start of the
        // label, which is on the left in left-to-right layouts.
        val checkBox = if (item.isSelected) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background
        labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(checkBox, 0, 0, 0)
        labelView.setOnClickListener { onAnswerItemClick() }
        // The field is hidden, not emptied, when the option is deselected. The comment stays in
        // item.comment and shows again if the option is chosen again.
        commentField.isVisible = item.isSelected && item.isCommentAvailable()
        // bindTextInput removes the previous watcher before setting the text, so a recycled row
        // stops writing into the item it showed before, and showing the stored comment does not
        // count as a change.
        commentField.bindTextInput(item.comment) {
            item.comment = it
            onCommentChanged()
        }
        commentField.setOnInputFocused(onCommentFieldFocus)
    }
}
