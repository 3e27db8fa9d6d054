/*
 * Matches an EventTrigger against an ActiveEvent. Names must be equal, and trigger properties are
 * compared to the event's properties by exact value equality, combined by the trigger's relation.
 */
package com.talsano.surveys.targeting.displayfilter

import com.talsano.surveys.entities.survey.EventTrigger
import com.talsano.surveys.entities.survey.EventTriggerRelation
import com.talsano.surveys.targeting.ActiveEvent

internal fun EventTrigger.isNameSatisfiedBy(activeEvent: ActiveEvent): Boolean {
    return name == activeEvent.name
}

internal fun EventTrigger.arePropertiesSatisfiedBy(activeEvent: ActiveEvent): Boolean {
    // With no properties, every event passes, even under OR, where any() on an empty map would
    // give false.
    if (properties.isEmpty()) return true

    return when (relation) {
        EventTriggerRelation.AND -> properties.all { (key, value) ->
            activeEvent.properties[key] == value
        }

        EventTriggerRelation.OR -> properties.any { (key, value) ->
            activeEvent.properties[key] == value
        }
    }
}
