package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.models.GraphitiPenalty

/**
 * Orders the remaining fees by title, fees without a title last.
 */
class FeesByTitleComparator : Comparator<GraphitiPenalty> {
    override fun compare(first: GraphitiPenalty, second: GraphitiPenalty): Int {
        return when {
            first.title == null && second.title == null -> 0
            first.title == null -> 1
            second.title == null -> -1
            else -> first.title.compareTo(second.title, ignoreCase = true)
        }
    }
}
