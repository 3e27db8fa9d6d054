package com.talsano.surveys.entities.survey

/**
 * Shows a survey when an event of this [name] is invoked. [relation] says whether all (AND) or any
 * (OR) of the [properties] must match the event's.
 */
data class EventTrigger(
    val name: String,
    val properties: Map<String, String>,
    val relation: EventTriggerRelation,
)
