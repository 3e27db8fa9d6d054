/*
 * Turns the single answer of a text question into a survey action. It stores the typed text as a
 * text answer in the survey store. It then asks the display engine's survey logic for the next
 * point, given that text and the question's branching rules. The returned action carries the
 * answers, that next point id and the current point id.
 */
package com.talsano.surveys.presentation.text

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.presentation.base.SurveyPointDisplayer

class SurveyPointTextDisplayer(
    surveyPoint: SurveyQuestionSurveyPoint,
    displayEngine: DisplayEngine
) : SurveyPointDisplayer(surveyPoint, displayEngine) {

    override fun resolveAnswerAction(answers: List<SurveyAnswer>): SurveyAnswerAction {
        require(answers.count() == 1) {
            "The answers list must contain exactly one item, even if it's an empty fallback answer."
        }
        val answer = answers.first()

        val inputText = answer.content
        saveAnswer(inputText);
        // This cast throws ClassCastException if the point's settings are not text settings.
        val textQuestionSettings = surveyPoint.settings as SurveyPointTextSettings
        // When no logic is set, an empty rule list is used, so the next-point lookup still runs.
        val textQuestionLogic = textQuestionSettings.logic ?: emptyList()
        // Unlike saveAnswer, this passes the raw content, so a null content reaches the lookup as
        // null.
        val nextPointId = displayEngine.surveyLogic.getTextQuestionNextPointId(
            inputText,
            textQuestionLogic
        )

        return SurveyAnswerAction(answers, nextPointId, surveyPoint.id)
    }

    private fun saveAnswer(answer: String?) {
        // A null answer is stored as an empty string, so a text answer is always saved.
        val textAnswer = surveyAnswerFactory.createTextAnswer(surveyPoint.id, answer ?: "")
        surveyStore.saveAnswer(textAnswer)
    }
}
