/*
 * Wraps the shape-rating content in the survey card and decides when the point can be submitted.
 * bindData fills the card, records whether the question is mandatory, then binds the content, so
 * the submit button's first state is checked against the restored selection. Choosing a shape
 * enables submit at once and reports the answer to the caller.
 */
package com.talsano.surveys.presentation.shape.micro

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.SurveyPointViewAnswer
import com.talsano.surveys.presentation.widget.MicroSurveyCardView
import com.talsano.surveys.presentation.widget.SubmitViewConfiguration
import com.talsano.surveys.presentation.widget.SurveyHeaderBindingData
import com.talsano.surveys.presentation.widget.ValidationState

internal class MicroSurveyPointShapeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : MicroSurveyCardView(context, attrs) {

    data class BindingData(
        val pointContainerBindingData: MicroSurveyPointShapeContentView.BindingData,
        val surveyHeaderData: SurveyHeaderBindingData,
        val submitViewConfiguration: SubmitViewConfiguration,
        val showFooter: Boolean,
        val isSurveyFullscreen: Boolean,
    )

    private val contentView = MicroSurveyPointShapeContentView(context).also { setContent(it) }
    private var isMandatory = false

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        super.applyColorScheme(colorScheme)
        contentView.applyColorScheme(colorScheme)
    }

    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        bindCard(bindingData.surveyHeaderData, bindingData.submitViewConfiguration, bindingData.showFooter, bindingData.isSurveyFullscreen)
        // Must be set before the validation check at the end of bindData, which reads it.
        isMandatory = bindingData.pointContainerBindingData.surveyPoint.isMandatory
        contentView.bindData(bindingData.pointContainerBindingData, savedState)
        // Submit starts enabled with a restored selection or an optional question. A mandatory
        // question with nothing chosen starts with submit disabled.
        setSubmitEnabled(getCurrentValidationState().isSuccess)
    }

    fun setOnAnswerSelected(onAnswerSelected: (SurveyPointViewAnswer, Boolean) -> Unit) {
        // Replaces any callback set before. A tap always comes with a chosen shape, so submit is
        // enabled without a validation check.
        contentView.onAnswerSelected = {
            setSubmitEnabled(true)
            onAnswerSelected(getAnswer(), true)
        }
    }

    /**
     * A mandatory question needs a chosen shape; an optional one may be skipped.
     */
    fun getCurrentValidationState() = ValidationState(!isMandatory || contentView.selectedAnswer != null)

    fun getAnswer(): SurveyPointViewAnswer {
        val selectedAnswer = contentView.selectedAnswer
        // A list with one SurveyAnswer for the chosen shape, or an empty list when nothing is
        // chosen. The second constructor argument stays null.
        val answers = listOfNotNull(selectedAnswer?.let { SurveyAnswer(answer = it.possibleAnswer, questionAnswerId = it.id) })
        return SurveyPointViewAnswer(answers, null)
    }

    fun getCurrentUiState(): Bundle = contentView.currentUiState
}
