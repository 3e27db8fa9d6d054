/*
 * Android view that shows a micro text question: a question header above a text input. bindData
 * must run first, because surveyPoint reads the lateinit binding data. After that, every edit
 * updates inputText and fires onValidationStateUpdate. answer turns the current text into a list
 * of survey answers. currentUiState and restoreInputText share the INPUT_TEXT key, so a bundle
 * taken from one can be passed back through bindData to restore typed text.
 */
package com.talsano.surveys.presentation.text.micro

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroTalsanoTextInput
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

internal class MicroSurveyPointTextContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * Reading this, or surveyPoint, before bindData throws UninitializedPropertyAccessException.
     */
    private lateinit var bindingData: BindingData
    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = bindingData.surveyPoint

    private val questionHeaderView: MicroQuestionHeader
    private val inputTextView: MicroTalsanoTextInput

    var inputText: String = ""
        private set

    init {
        inflate(context, R.layout.view_micro_survey_point_text_content, this).also {
            questionHeaderView =
                it.findViewById(R.id.view_micro_survey_point_text_content_header)
            inputTextView =
                it.findViewById(R.id.view_micro_survey_point_text_content_input)
        }
    }

    var onValidationStateUpdate: (() -> Unit)? = null

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        questionHeaderView.applyColorScheme(colorScheme)
        inputTextView.applyColorScheme(colorScheme)
    }

    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        this.bindingData = bindingData

        bindHeader(bindingData)
        bindTextInput(bindingData, savedState)
    }

    private fun bindTextInput(bindingData: BindingData, savedState: Bundle?) {
        // Restore input saved state
        val savedInputText = restoreInputText(savedState)
        // inputText is set before the input is bound, so answer and currentUiState reflect
        // restored text even if the user never edits.
        inputText = savedInputText

        // The callback runs on each text change: it stores the new text, then tells the listener
        // so validation can be rechecked.
        inputTextView.bindTextInput(savedInputText) {
            inputText = it
            updateValidationState()
        }
        // An empty placeholder from the binding data falls back to the default string resource.
        val placeholder = bindingData.textPlaceholder.ifEmpty {
            context.getString(R.string.talsano_input_text_placeholder)
        }
        inputTextView.setInputHint(placeholder)
        // The text class is combined with the multi-line flag, so the input accepts line breaks.
        inputTextView.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)

        inputTextView.clearInputFocus()
    }


    private fun bindHeader(bindingData: BindingData) {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    /**
     * With a null bundle or a missing key, the input starts empty.
     */
    private fun restoreInputText(savedState: Bundle?): String =
        savedState?.getString(INPUT_TEXT) ?: ""

    private fun updateValidationState() {
        onValidationStateUpdate?.invoke()
    }

    val answer: List<SurveyAnswer>
        get() {
            // Text that is empty or only whitespace gives no answer at all. For example, "   "
            // returns an empty list.
            if (inputText.isBlank()) {
                return emptyList()
            }
            // Both content and answer carry the same typed text.
            val surveyAnswer = SurveyAnswer().also {
                it.content = inputText
                it.answer = inputText
            }
            return listOf(surveyAnswer)
        }

    /**
     * The bundle holds only the input text, under the key that restoreInputText reads back.
     */
    val currentUiState
        get() = bundleOf(
            INPUT_TEXT to inputText,
        )

    data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val textPlaceholder: String,
    )

    companion object {

        const val INPUT_TEXT = "INPUT_TEXT"
    }
}
