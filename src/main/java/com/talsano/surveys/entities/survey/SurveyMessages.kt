package com.talsano.surveys.entities.survey

/**
 * Texts the survey brings along; null means the library's own default.
 */
data class SurveyMessages(
    val submitText: String?,
    val inputTextPlaceholder: String?,
)
