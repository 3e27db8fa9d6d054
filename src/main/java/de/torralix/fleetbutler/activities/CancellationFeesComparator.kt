package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.helper.TimeHelper
import de.torralix.fleetbutler.models.GraphitiPenalty

/**
 * Orders cancellation fees as they come closer to the booking's start: the longest
 * maximumDurationToStart first. Fees without that duration go last.
 */
class CancellationFeesComparator : Comparator<GraphitiPenalty> {
    override fun compare(first: GraphitiPenalty, second: GraphitiPenalty): Int {
        return compareValues(
            second.payload?.maximumDurationToStart?.let { TimeHelper.parseISO8601DurationIntoSeconds(it) } ?: Long.MIN_VALUE,
            first.payload?.maximumDurationToStart?.let { TimeHelper.parseISO8601DurationIntoSeconds(it) } ?: Long.MIN_VALUE
        )
    }
}
