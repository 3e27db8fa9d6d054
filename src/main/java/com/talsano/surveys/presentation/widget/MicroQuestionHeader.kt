/*
 * Stacks the question title over an optional HTML description. Colors come from applyColorScheme
 * and text from bindData, and the two calls are independent.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.utils.extensions.setHtmlTextColor
import com.talsano.surveys.utils.extensions.setHtmlTextOrHide

/**
 * The question's title and, if it has one, its description (HTML).
 */
class MicroQuestionHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * The size is in sp, so the title scales with the user's font-size setting.
     */
    private val titleView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP) }
    private val descriptionView = TextView(context)

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(descriptionView)
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        titleView.setTextColor(colorScheme.question)
        descriptionView.setHtmlTextColor(colorScheme.question)
    }

    fun bindData(data: QuestionHeaderBindingData) {
        titleView.text = data.title
        descriptionView.setHtmlTextOrHide(data.description)
    }

    private companion object {
        const val TITLE_TEXT_SIZE_SP = 18f
    }
}

/**
 * Plain data passed to bindData. The description is nullable and the title is not.
 */
data class QuestionHeaderBindingData(
    val title: String,
    val description: String?,
)
