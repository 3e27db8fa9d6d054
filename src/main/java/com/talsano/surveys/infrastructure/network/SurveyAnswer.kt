package com.talsano.surveys.infrastructure.network

/**
 * One answer as a point view gives it: the text or date ([content], [answer]), an optional
 * [comment] and the id of the chosen option.
 */
data class SurveyAnswer(
    var content: String? = null,
    var answer: String? = null,
    var comment: String? = null,
    var questionAnswerId: Long? = null,
)
