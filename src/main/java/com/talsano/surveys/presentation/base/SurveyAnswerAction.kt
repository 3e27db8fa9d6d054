package com.talsano.surveys.presentation.base

import com.talsano.surveys.infrastructure.network.SurveyAnswer

/**
 * The outcome of answering point [pointId]: its answers and the point to go to ([nextPointId]
 * null: the next one in the survey).
 */
class SurveyAnswerAction(
    val answers: List<SurveyAnswer>,
    val nextPointId: Long?,
    val pointId: Long,
) {
    constructor(answer: SurveyAnswer, nextPointId: Long?, pointId: Long) : this(listOf(answer), nextPointId, pointId)
}
