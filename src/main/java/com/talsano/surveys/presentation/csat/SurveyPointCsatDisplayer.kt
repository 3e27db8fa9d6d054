/*
 * Handles the answer to a CSAT question point. resolveAnswerAction takes the single answer, calls
 * saveAnswer to store it as a range answer, and then resolves the next point id from the
 * question's logic rules. It returns the answer, that next id and the current point's id together.
 */
package com.talsano.surveys.presentation.csat

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

internal class SurveyPointCsatDisplayer(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine
) :
    SurveyPointDisplayer(surveyPoint, displayEngine) {
    override fun resolveAnswerAction(answers: List<SurveyAnswer>): SurveyAnswerAction {
        // Callers must pass exactly one answer, even an empty one; any other size makes require
        // throw IllegalArgumentException.
        require(answers.size == 1) { "The answers list must contain exactly one item, even if it's an empty answer." }
        val answer = answers.first()
        saveAnswer(answer)
        return SurveyAnswerAction(
            answer, resolveNextSurveyPointId(answer.questionAnswerId), (surveyPoint as SurveyQuestionSurveyPoint).id
        )
    }

    /**
     * A null answerId is passed through as is. A missing logic list is replaced by an empty one,
     * so the survey logic then decides the next point with no rules.
     */
    private fun resolveNextSurveyPointId(answerId: Long?): Long? {
        val settings = (surveyPoint as SurveyQuestionSurveyPoint).settings
        val logic = (settings as SurveyPointCsatSettings).logic ?: emptyList()
        return displayEngine.surveyLogic.getRangeQuestionNextPointId(answerId, logic)
    }

    private fun saveAnswer(answer: SurveyAnswer) {
        // The answer is stored as a range answer keyed by this point's id, holding the chosen
        // answer id and the answer value.
        val pointAnswer = surveyAnswerFactory.createRangeAnswer(
            (surveyPoint as SurveyQuestionSurveyPoint).id, answer.questionAnswerId, answer.answer
        )
        surveyStore.saveAnswer(pointAnswer)
    }
}
