package com.talsano.surveys.logic

import com.talsano.surveys.entities.survey.questions.question.SurveyPointLogic

/**
 * Branching: finds the point an answer leads to. Each method returns null when no rule matches,
 * which means the point that follows in the survey.
 */
class SurveyLogic {
    fun getRangeQuestionNextPointId(answerId: Long?, logic: List<SurveyPointLogic>): Long? =
        getNextPointId(listOfNotNull(answerId), answerId != null, logic)

    fun getMultipleQuestionNextPointId(answerIds: List<Long>, logic: List<SurveyPointLogic>): Long? =
        getNextPointId(answerIds, answerIds.isNotEmpty(), logic)

    fun getDateQuestionNextPointId(content: String?, logic: List<SurveyPointLogic>): Long? =
        getNextPointId(emptyList(), !content.isNullOrBlank(), logic)

    fun getTextQuestionNextPointId(content: String?, logic: List<SurveyPointLogic>): Long? =
        getNextPointId(emptyList(), !content.isNullOrBlank(), logic)

    /**
     * The first matching rule wins.
     */
    private fun getNextPointId(answerIds: List<Long>, isAnswered: Boolean, logic: List<SurveyPointLogic>): Long? =
        logic.firstOrNull { rule ->
            (rule.answered == null || rule.answered == isAnswered) &&
                (rule.answerIds.isEmpty() || rule.answerIds.any { it in answerIds })
        }?.nextPointId
}
