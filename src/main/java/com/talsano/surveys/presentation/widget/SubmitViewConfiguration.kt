package com.talsano.surveys.presentation.widget

/**
 * The bottom bar of a point: the submit button's text, and whether a back button is shown.
 */
data class SubmitViewConfiguration(
    val submitText: String,
    val isBackVisible: Boolean,
)
