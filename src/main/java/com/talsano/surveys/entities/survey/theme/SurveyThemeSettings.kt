package com.talsano.surveys.entities.survey.theme

/**
 * The survey's look: its colors and an optional logo shown in the survey header.
 */
data class SurveyThemeSettings(
    val colorScheme: MicroColorScheme,
    val logoUrl: String?,
)
