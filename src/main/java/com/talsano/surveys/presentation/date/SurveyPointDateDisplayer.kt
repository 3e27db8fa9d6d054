/*
 * Handles a submitted date answer for one survey point. It saves the first answer's content and
 * then asks the survey logic which point comes next, using the point's date settings.
 */
package com.talsano.surveys.presentation.date

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

internal class SurveyPointDateDisplayer(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine,
) : SurveyPointDisplayer(surveyPoint, displayEngine) {
    /**
     * Only the first answer counts. With an empty list an empty string is saved and null content
     * goes to the lookup, while the whole list still goes into the returned action.
     */
    override fun resolveAnswerAction(answers: List<SurveyAnswer>): SurveyAnswerAction {
        saveAnswer(answers.firstOrNull())
        val settings = surveyPoint.settings as SurveyPointDateSettings
        // Missing logic rules become an empty list, so the lookup always receives a list.
        val logic = (settings.logic ?: emptyList())
        val nextPointId =
            displayEngine.surveyLogic.getDateQuestionNextPointId(answers.firstOrNull()?.content, logic)
        return SurveyAnswerAction(answers, nextPointId, surveyPoint.id)
    }

    private fun saveAnswer(answer: SurveyAnswer?) {
        surveyAnswerFactory
            .createDateAnswer(surveyPoint.id, answer?.content ?: "")
            .also { surveyStore.saveAnswer(it) }
    }
}
