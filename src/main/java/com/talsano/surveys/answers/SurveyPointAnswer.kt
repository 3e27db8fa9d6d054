package com.talsano.surveys.answers

/**
 * The answer to one point as it is sent to the survey service: the text or date in [content], the
 * chosen options in [answerIds] and their texts in [answers].
 */
data class SurveyPointAnswer(
    val pointId: Long,
    val type: String,
    val content: String?,
    val answerIds: List<Long>,
    val answers: List<String>,
)
