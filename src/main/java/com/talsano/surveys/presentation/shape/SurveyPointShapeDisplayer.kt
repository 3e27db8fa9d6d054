/*
 * Handles the submitted answer for a shape-rating survey point. The single answer is stored as a
 * range answer through the inherited factory and store, and then the survey logic picks the next
 * point from the point's shape settings. The answer, the next point id and the current point id
 * are returned together as a SurveyAnswerAction.
 */
package com.talsano.surveys.presentation.shape

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

internal class SurveyPointShapeDisplayer(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine,
) : SurveyPointDisplayer(surveyPoint, displayEngine) {

    override fun resolveAnswerAction(answers: List<SurveyAnswer>): SurveyAnswerAction {
        // A violated size check throws IllegalArgumentException, so callers must wrap even a
        // skipped answer in a one-item list.
        require(answers.size == 1) {
            "The answers list must contain exactly one item, even if it's an empty answer."
        }

        val answer = answers.first()

        // The answer is stored before the next point is resolved, so it is persisted whatever the
        // logic returns.
        saveAnswer(answer)

        val nextQuestionId = resolveNextSurveyPointId(answer.questionAnswerId)
        return SurveyAnswerAction(answer, nextQuestionId, surveyPoint.id)
    }

    private fun resolveNextSurveyPointId(answerId: Long?): Long? {
        // The cast throws ClassCastException if the point carries any other settings type. Null
        // logic rules are passed on as an empty list, and the answer id may itself be null. The
        // result is nullable.
        return displayEngine.getSurveyLogic().getRangeQuestionNextPointId(
            answerId,
            (surveyPoint.settings as SurveyPointShapeSettings).logic ?: emptyList()
        )
    }

    private fun saveAnswer(answer: SurveyAnswer) {
        val questionAnswerItem = surveyAnswerFactory.createRangeAnswer(
            surveyPoint.id,
            answer.questionAnswerId,
            answer.answer
        )

        surveyStore.saveAnswer(questionAnswerItem)
    }
}
