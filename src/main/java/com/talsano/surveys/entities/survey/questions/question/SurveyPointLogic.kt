package com.talsano.surveys.entities.survey.questions.question

/**
 * A branching rule: when an answer matches it, the survey goes on at [nextPointId] (an id that is
 * not in the survey ends it). It matches when one of [answerIds] was chosen (empty: any choice) and,
 * if [answered] is set, when the question was answered (true) or left empty (false).
 */
data class SurveyPointLogic(
    val answerIds: List<Long>,
    val answered: Boolean?,
    val nextPointId: Long,
)
