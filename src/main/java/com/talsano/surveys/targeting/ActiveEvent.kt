package com.talsano.surveys.targeting

/**
 * An event the app invoked, checked against the surveys' event triggers.
 */
data class ActiveEvent(
    val name: String,
    val properties: Map<String, String>,
)
