/*
 * Shows a shape-rating survey point in the micro layout and connects its view to the point
 * displayer and display engine. onViewCreated stores the engine and then sets up the view: it
 * restores any saved UI state from the view model, applies colors, binds data and wires listeners.
 * A submit is passed on only after the view validates. onStop writes the view's UI state back
 * under the point id, which is what setupView restores next time.
 */
package com.talsano.surveys.presentation.shape.micro

import android.view.View
import com.talsano.surveys.R
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointViewAnswer
import com.talsano.surveys.presentation.base.SurveyViewModel
import com.talsano.surveys.presentation.base.micro.MicroSurveyPointFragment
import com.talsano.surveys.utils.ScreenUtils

internal class MicroSurveyPointShapeFragment :
    MicroSurveyPointFragment(R.layout.fragment_micro_survey_point_shape) {

    private lateinit var displayEngine: DisplayEngine

    /**
     * These getters are evaluated on each access. pointView needs a created view, because
     * requireView throws otherwise. surveyViewModel assumes the host activity is a SurveyActivity,
     * or the cast throws.
     */
    private val surveyPoint: SurveyQuestionSurveyPoint
        get() = pointDisplayer.surveyPoint as SurveyQuestionSurveyPoint
    private val pointView: MicroSurveyPointShapeView
        get() = requireView().findViewById(R.id.fragment_micro_survey_point_shape_view)
    private val surveyViewModel: SurveyViewModel
        get() = (requireActivity() as SurveyActivity).getSurveyViewModel()

    override fun onViewCreated(
        view: View,
        displayEngine: DisplayEngine,
        colorScheme: MicroColorScheme,
    ) {
        super.onViewCreated(view, displayEngine, colorScheme)

        // This must be assigned before setupView, because getBindingData and the listeners read
        // the lateinit engine.
        this.displayEngine = displayEngine

        setupView(colorScheme)
    }

    private fun setupView(colorScheme: MicroColorScheme) {
        // The saved state is read before bindData so the view comes back with its earlier
        // selection instead of starting empty.
        val currentState = surveyViewModel.restorePointState(surveyPoint.id)

        pointView.applyColorScheme(colorScheme)
        pointView.bindData(getBindingData(), currentState)

        setupListeners()
    }

    private fun getBindingData(): MicroSurveyPointShapeView.BindingData {
        return MicroSurveyPointShapeView.BindingData(
            pointContainerBindingData = MicroSurveyPointShapeContentView.BindingData(
                surveyPoint = surveyPoint,
                questionHeaderData = pointDisplayer.getQuestionHeaderBindingData(),
                inputTextPlaceHolder = pointDisplayer.surveyMessages.inputTextPlaceholder ?: "",
                screenWidth = ScreenUtils.getScreenWidth(requireActivity().windowManager),
            ),
            surveyHeaderData = pointDisplayer.getSurveyHeaderBindingData(),
            submitViewConfiguration = pointDisplayer.getSubmitViewConfiguration(requireContext()),
            showFooter = !displayEngine.shouldHideFooter(),
            isSurveyFullscreen = displayEngine.isSurveyFullScreen(),
        )
    }

    private fun setupListeners() {
        pointView.apply {
            // Each selection change, together with its selected flag, is forwarded unchanged to
            // the displayer.
            setOnAnswerSelected { answer: SurveyPointViewAnswer, isSelected: Boolean ->
                pointDisplayer.onSingleChoiceAnswerSelected(answer, isSelected)
            }
            setOnCloseSurveyClick(displayEngine::closeSurvey)
            setOnSubmitClick(this@MicroSurveyPointShapeFragment::onSubmitClick)
            setOnBackClick(pointDisplayer::onBackClick)
            // The fragment's activity is nullable, so it may be null here.
            setOnPoweredByClick { pointDisplayer.onPoweredByClick(activity) }
        }
    }

    private fun onSubmitClick() {
        // On a failed validation, the submit returns silently and nothing reaches the displayer.
        if (!pointView.getCurrentValidationState().isSuccess) {
            return
        }

        pointDisplayer.onQuestionSubmit(pointView.getAnswer())
    }

    override fun onStop() {
        super.onStop()
        // The state is saved on every stop, so it is in place for a later restorePointState call
        // with the same point id.
        saveUiState()
    }

    private fun saveUiState() {
        surveyViewModel.savePointState(surveyPoint.id, pointView.getCurrentUiState())
    }
}
