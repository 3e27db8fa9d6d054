package com.talsano.surveys.entities.survey.theme

import androidx.annotation.ColorInt

/**
 * Colors of the micro theme: [answer] for answers, controls and accents, [question] for question
 * texts and [background] for the survey card.
 */
data class MicroColorScheme(
    @get:ColorInt val answer: Int,
    @get:ColorInt val question: Int,
    @get:ColorInt val background: Int,
)
