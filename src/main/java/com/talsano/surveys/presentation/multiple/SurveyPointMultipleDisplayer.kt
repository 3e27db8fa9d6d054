/*
 * Turns a submitted multiple-choice answer into the survey's next step. resolveAnswerAction checks
 * the list, stores one combined multiple-choice answer through the inherited factory and store,
 * and then asks the engine's survey logic for the next point. That lookup uses the selected answer
 * ids and this point's logic rules.
 */
package com.talsano.surveys.presentation.multiple

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

class SurveyPointMultipleDisplayer(surveyPoint: SurveyQuestionSurveyPoint, displayEngine: DisplayEngine) :
    SurveyPointDisplayer(surveyPoint, displayEngine) {
    override fun resolveAnswerAction(answers: List<SurveyAnswer>): SurveyAnswerAction {
        // Throws IllegalArgumentException on an empty list, so callers must send at least one
        // entry, even a blank one.
        require(answers.isNotEmpty()) {
            "The answers list must contain at least one item, even if it's an empty answer."
        }
        saveAnswer(answers)

        // Entries with no questionAnswerId are dropped; if every entry lacks one, the logic lookup
        // gets an empty id list.
        val answerIds = answers.mapNotNull { it.questionAnswerId }

        // A null logic list becomes empty; both casts throw ClassCastException if the point or its
        // settings are of another type.
        val logic = ((surveyPoint as SurveyQuestionSurveyPoint).settings as SurveyPointMultipleSettings).logic ?: emptyList()
        val nextPointId = displayEngine.surveyLogic.getMultipleQuestionNextPointId(answerIds, logic)

        return SurveyAnswerAction(answers, nextPointId, (surveyPoint as SurveyQuestionSurveyPoint).id)
    }

    private fun saveAnswer(surveyAnswers: List<SurveyAnswer>) {
        // Ids and text answers are filtered for nulls separately, so the two lists can differ in
        // length and need not pair up by index.
        val surveyAnswer = surveyAnswerFactory.createMultipleChoiceAnswer(
            (surveyPoint as SurveyQuestionSurveyPoint).id,
            surveyAnswers.mapNotNull { it.questionAnswerId },
            surveyAnswers.mapNotNull { it.answer },
        )
        surveyStore.saveAnswer(surveyAnswer)
    }
}
