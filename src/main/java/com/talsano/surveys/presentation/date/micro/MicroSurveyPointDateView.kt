/*
 * Card view of a date question. It wraps a date content view, passes the color scheme and bound
 * data to both the card frame and that content, and exposes the answer and UI state the content
 * produces. bindData takes a saved state, and currentUiState yields one, so earlier input can be
 * shown again.
 */
package com.talsano.surveys.presentation.date.micro

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.SurveyPointViewAnswer
import com.talsano.surveys.presentation.widget.MicroSurveyCardView
import com.talsano.surveys.presentation.widget.SubmitViewConfiguration
import com.talsano.surveys.presentation.widget.SurveyHeaderBindingData
import com.talsano.surveys.presentation.widget.ValidationState

internal class MicroSurveyPointDateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : MicroSurveyCardView(context, attrs) {

    data class BindingData(
        val content: MicroSurveyPointDateContentView.BindingData,
        val surveyHeaderBindingData: SurveyHeaderBindingData,
        val submitViewConfiguration: SubmitViewConfiguration,
        val showFooter: Boolean,
        val fullScreen: Boolean,
    )

    /**
     * Created with the view and set as the card's content at once, so applyColorScheme and
     * bindData can reach it from the start.
     */
    private val contentView = MicroSurveyPointDateContentView(context).also { setContent(it) }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        super.applyColorScheme(colorScheme)
        contentView.applyColorScheme(colorScheme)
    }

    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        // The card frame gets the header, submit configuration, footer and full-screen flags; the
        // date content then binds separately with the saved state.
        bindCard(bindingData.surveyHeaderBindingData, bindingData.submitViewConfiguration, bindingData.showFooter, bindingData.fullScreen)
        contentView.bindData(bindingData.content, savedState)
    }

    /**
     * The wheels always hold a date, so the point can always be submitted.
     */
    val currentValidationState: ValidationState
        get() = ValidationState(isSuccess = true)

    val answer: SurveyPointViewAnswer
        get() = SurveyPointViewAnswer(contentView.getAnswer(), null)

    /**
     * A fresh bundle from the content view each time; it is the kind of state bindData accepts
     * back as savedState.
     */
    val currentUiState: Bundle
        get() = contentView.getCurrentUiState()
}
