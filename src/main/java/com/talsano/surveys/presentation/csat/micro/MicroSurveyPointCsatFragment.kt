/*
 * Builds the CSAT screen in code: a question header above a row of equal-width option labels, one
 * per answer of the point, set into the card from the layout. Tapping an option submits that one
 * answer at once through the displayer. The card's submit button sends an empty answer, and only
 * for an optional question, so the point is skipped. Close, back and powered-by clicks are wired
 * to the engine and the displayer as on the other point screens.
 */
package com.talsano.surveys.presentation.csat.micro

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talsano.surveys.R
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DebouncingOnClickListener
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointViewAnswer
import com.talsano.surveys.presentation.base.micro.MicroSurveyPointFragment
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroSurveyCardView

/**
 * A CSAT question: one button per satisfaction level, side by side; choosing one answers it.
 */
internal class MicroSurveyPointCsatFragment :
    MicroSurveyPointFragment(R.layout.fragment_micro_survey_point_csat) {

    override fun onViewCreated(view: View, displayEngine: DisplayEngine, colorScheme: MicroColorScheme) {
        super.onViewCreated(view, displayEngine, colorScheme)

        val surveyPoint = pointDisplayer.surveyPoint
        val questionHeader = MicroQuestionHeader(requireContext()).apply {
            applyColorScheme(colorScheme)
            bindData(pointDisplayer.questionHeaderBindingData)
        }
        val optionsView = LinearLayout(requireContext())
        surveyPoint.answers.forEach { option ->
            val optionView = TextView(requireContext()).apply {
                text = option.possibleAnswer
                gravity = Gravity.CENTER
                // 48 dp converted to pixels with the screen density, e.g. 144 px at density 3.0.
                minHeight = (MIN_OPTION_HEIGHT_DP * resources.displayMetrics.density).toInt()
                setTextColor(colorScheme.answer)
                // The background is the answer color at the answer-background opacity, so each
                // option reads as a tinted tile in its own text color.
                setBackgroundColor(ColorHelper.getArgbValue(colorScheme.answer, MicroColorControlOpacity.AnswerBackground.opacityValue))
                // A quick second tap on the same option is dropped instead of submitting it again.
                setOnClickListener(object : DebouncingOnClickListener() {
                    override fun doClick(v: View?) {
                        val answer = SurveyAnswer(answer = option.possibleAnswer, questionAnswerId = option.id)
                        // isSelected is passed as true, so onSingleChoiceAnswerSelected always
                        // submits this answer.
                        pointDisplayer.onSingleChoiceAnswerSelected(SurveyPointViewAnswer(answer, null), true)
                    }
                })
            }
            // Width 0 with weight 1 splits the row evenly, so five options each take a fifth.
            optionsView.addView(optionView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }

        val pointView: MicroSurveyCardView = view.findViewById(R.id.fragment_micro_survey_point_csat_view)
        pointView.apply {
            applyColorScheme(colorScheme)
            setContent(LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                addView(questionHeader)
                addView(optionsView)
            })
            bindCard(
                pointDisplayer.surveyHeaderBindingData,
                pointDisplayer.getSubmitViewConfiguration(requireContext()),
                showFooter = !displayEngine.shouldHideFooter(),
                fullScreen = displayEngine.isSurveyFullScreen,
            )
            // Submitting without a choice skips an optional question.
            setSubmitEnabled(!surveyPoint.isMandatory)
            setOnSubmitClick {
                // The check repeats the enabled state, so a mandatory question is never submitted
                // empty from here.
                if (!surveyPoint.isMandatory) pointDisplayer.onQuestionSubmit(SurveyPointViewAnswer(emptyList(), null))
            }
            setOnCloseSurveyClick(displayEngine::closeSurvey)
            setOnBackClick(pointDisplayer::onBackClick)
            // activity is null once the fragment is detached, and onPoweredByClick then does
            // nothing.
            setOnPoweredByClick { pointDisplayer.onPoweredByClick(activity) }
        }
    }

    private companion object {
        const val MIN_OPTION_HEIGHT_DP = 48
    }
}
