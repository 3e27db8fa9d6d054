/*
 * Fragment that hosts a micro text question. When its view is created, it keeps the display
 * engine, restores any saved UI state for this point from the activity's view model, binds the
 * view and wires its listeners. Submit forwards the answer only when the view reports successful
 * validation. onStop saves the view's state under the same point id, so the typed text survives
 * until the point is shown again.
 */
package com.talsano.surveys.presentation.text.micro

import android.view.View
import com.talsano.surveys.R
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyViewModel
import com.talsano.surveys.presentation.base.micro.MicroSurveyPointFragment

internal class MicroSurveyPointTextFragment :
    MicroSurveyPointFragment(R.layout.fragment_micro_survey_point_text) {

    /**
     * Set in onViewCreated. bindingData and the listeners read it, so it must be assigned before
     * setupView runs.
     */
    private lateinit var displayEngine: DisplayEngine

    private val surveyPoint
        get() = pointDisplayer.surveyPoint as SurveyQuestionSurveyPoint

    /**
     * The view is looked up on every access. requireView throws if the fragment has no view yet.
     */
    private val pointView: MicroSurveyPointTextView
        get() = requireView().findViewById(R.id.fragment_micro_survey_point_text_view)

    private val surveyViewModel: SurveyViewModel
        get() = (requireActivity() as SurveyActivity).surveyViewModel

    override fun onViewCreated(
        view: View,
        displayEngine: DisplayEngine,
        colorScheme: MicroColorScheme
    ) {
        super.onViewCreated(view, displayEngine, colorScheme)

        this.displayEngine = displayEngine
        setupView(colorScheme)
    }

    private fun setupView(colorScheme: MicroColorScheme) {
        // The result is passed straight to bindData. A null bundle means the input starts empty.
        val savedUiState = surveyViewModel.restorePointState(surveyPoint.id)

        pointView.apply {
            applyColorScheme(colorScheme)
            bindData(bindingData, savedUiState)
        }

        setupListeners()
    }

    /**
     * A fresh value is built on each access. A null placeholder message becomes "", which makes
     * the content view use its default placeholder. The footer flag is the inverse of the engine's
     * hide-footer check.
     */
    private val bindingData: MicroSurveyPointTextView.BindingData
        get() = MicroSurveyPointTextView.BindingData(
            pointDisplayer.let {
                MicroSurveyPointTextContentView.BindingData(
                    surveyPoint,
                    it.questionHeaderBindingData,
                    it.surveyMessages.inputTextPlaceholder.orEmpty(),
                )
            },
            pointDisplayer.surveyHeaderBindingData,
            pointDisplayer.getSubmitViewConfiguration(requireContext()),
            showFooter = !displayEngine.shouldHideFooter(),
            fullScreen = displayEngine.isSurveyFullScreen,
        )

    private fun setupListeners() {
        pointView.apply {
            setOnCloseSurveyClick(displayEngine::closeSurvey)
            setOnSubmitClick(this@MicroSurveyPointTextFragment::onSubmitClick)
            setOnBackClick(pointDisplayer::onBackClick)
            // activity is nullable here and is passed through as it is.
            setOnPoweredByClick { pointDisplayer.onPoweredByClick(activity) }
        }
    }

    private fun onSubmitClick() {
        // When validation fails, the click is ignored and nothing is submitted.
        if (!pointView.currentValidationState.isSuccess) {
            return
        }
        pointDisplayer.onQuestionSubmit(pointView.answer)
    }

    override fun onStop() {
        super.onStop()
        // State is saved on every stop, so text typed before leaving is restored by setupView
        // later.
        saveUiState()
    }

    private fun saveUiState() {
        val currentUiState = pointView.currentUiState
        surveyViewModel.savePointState(surveyPoint.id, currentUiState)
    }
}
