/*
 * Says whether every property of a trigger must match the event, or whether one is enough.
 */
package com.talsano.surveys.entities.survey

enum class EventTriggerRelation {
    AND,
    OR,
}
