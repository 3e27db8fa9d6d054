/*
 * Shows a date survey question in the micro survey layout and passes the chosen answer to
 * pointDisplayer. On view creation it keeps the display engine, loads any Bundle saved under the
 * survey point's id from the activity's SurveyViewModel, then themes the view, binds it and wires
 * listeners. On stop it saves the view's UI state under the same id, so a recreated fragment gets
 * it back.
 */
package com.talsano.surveys.presentation.date.micro

import android.os.Bundle
import android.view.View
import com.talsano.surveys.R
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyViewModel
import com.talsano.surveys.presentation.base.micro.MicroSurveyPointFragment
import java.util.Date

internal class MicroSurveyPointDateFragment : MicroSurveyPointFragment(R.layout.fragment_micro_survey_point_date) {

    /**
     * The cast throws a ClassCastException if the displayer's point is of another type.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = pointDisplayer.surveyPoint as SurveyQuestionSurveyPoint

    /**
     * Found again on every access; requireView throws before the view exists or after it is
     * destroyed.
     */
    private val pointView: MicroSurveyPointDateView
        get() = requireView().findViewById(R.id.fragment_micro_survey_point_date_view)

    /**
     * Set in onViewCreated before setupView runs, so getBindingData and setupListeners can read
     * it.
     */
    private lateinit var displayEngine: DisplayEngine

    private val surveyViewModel: SurveyViewModel
        get() = (requireActivity() as SurveyActivity).surveyViewModel

    override fun onViewCreated(view: View, displayEngine: DisplayEngine, colorScheme: MicroColorScheme) {
        super.onViewCreated(view, displayEngine, colorScheme)
        this.displayEngine = displayEngine
        setupView(colorScheme)
    }

    private fun setupView(colorScheme: MicroColorScheme) {
        // Null when nothing was saved for this id; the view takes it alongside the binding data.
        val pointState: Bundle? = surveyViewModel.restorePointState(surveyPoint.id)

        pointView.applyColorScheme(colorScheme)
        pointView.bindData(getBindingData(), pointState)
        setupListeners()
    }

    private fun getBindingData(): MicroSurveyPointDateView.BindingData {
        // The date starts at the current moment each time the view is bound.
        return MicroSurveyPointDateView.BindingData(
            content = MicroSurveyPointDateContentView.BindingData(
                surveyPoint = surveyPoint,
                questionHeaderBindingData = pointDisplayer.questionHeaderBindingData,
                commentHint = pointDisplayer.surveyMessages.inputTextPlaceholder ?: "",
                initialDate = Date()
            ),
            surveyHeaderBindingData = pointDisplayer.surveyHeaderBindingData,
            submitViewConfiguration = pointDisplayer.getSubmitViewConfiguration(requireContext()),
            showFooter = !displayEngine.shouldHideFooter(),
            fullScreen = displayEngine.isSurveyFullScreen()
        )
    }

    private fun setupListeners() {
        pointView.apply {
            setOnCloseSurveyClick(displayEngine::closeSurvey)
            setOnSubmitClick(::onSubmitClick)
            setOnBackClick(pointDisplayer::onBackClick)
            setOnPoweredByClick { pointDisplayer.onPoweredByClick(activity) }
        }
    }

    private fun onSubmitClick() {
        // A failed validation ends here without sending anything.
        if (!pointView.currentValidationState.isSuccess) {
            return
        }
        pointDisplayer.onQuestionSubmit(pointView.answer)
    }

    override fun onStop() {
        super.onStop()
        // The state is stored each time the fragment stops, and setupView reads it back.
        saveUiState()
    }

    private fun saveUiState() {
        val uiState = pointView.currentUiState
        surveyViewModel.savePointState(surveyPoint.id, uiState)
    }
}
