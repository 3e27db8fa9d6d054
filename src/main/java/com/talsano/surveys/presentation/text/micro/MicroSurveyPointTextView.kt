/*
 * Wraps the free-text content in the survey card and keeps the submit button in step with the
 * typed text. bindData records the mandatory flag, hooks validation updates and binds the content
 * before the first check, so text restored from savedState is counted.
 */
package com.talsano.surveys.presentation.text.micro

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.SurveyPointViewAnswer
import com.talsano.surveys.presentation.widget.MicroSurveyCardView
import com.talsano.surveys.presentation.widget.SubmitViewConfiguration
import com.talsano.surveys.presentation.widget.SurveyHeaderBindingData
import com.talsano.surveys.presentation.widget.ValidationState

internal class MicroSurveyPointTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : MicroSurveyCardView(context, attrs) {

    data class BindingData(
        val content: MicroSurveyPointTextContentView.BindingData,
        val surveyHeaderBindingData: SurveyHeaderBindingData,
        val submitViewConfiguration: SubmitViewConfiguration,
        val showFooter: Boolean,
        val fullScreen: Boolean,
    )

    private val contentView = MicroSurveyPointTextContentView(context).also { setContent(it) }
    private var isMandatory = false

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        super.applyColorScheme(colorScheme)
        contentView.applyColorScheme(colorScheme)
    }

    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        bindCard(bindingData.surveyHeaderBindingData, bindingData.submitViewConfiguration, bindingData.showFooter, bindingData.fullScreen)
        // Read by currentValidationState, so it is set before any check runs.
        isMandatory = bindingData.content.surveyPoint.isMandatory
        // Hooked before contentView.bindData, so any update raised while binding already reaches
        // the button.
        contentView.onValidationStateUpdate = { setSubmitEnabled(currentValidationState.isSuccess) }
        contentView.bindData(bindingData.content, savedState)
        setSubmitEnabled(currentValidationState.isSuccess)
    }

    /**
     * A mandatory question needs some text; an optional one may be left empty.
     */
    val currentValidationState: ValidationState
        get() = ValidationState(!isMandatory || contentView.inputText.isNotBlank())

    /**
     * Passes the content's answer list on unchanged, with the second value left null.
     */
    val answer: SurveyPointViewAnswer
        get() = SurveyPointViewAnswer(contentView.answer, null)

    val currentUiState: Bundle
        get() = contentView.currentUiState
}
