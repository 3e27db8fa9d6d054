package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.helper.TimeHelper
import de.torralix.fleetbutler.models.GraphitiPenalty

/**
 * Orders late-return fees as the delay grows: the shortest minimumDelayedDuration first. Fees
 * without that duration go last.
 */
class DelayedReturnFeesComparator : Comparator<GraphitiPenalty> {
    override fun compare(first: GraphitiPenalty, second: GraphitiPenalty): Int {
        return compareValues(
            first.payload?.minimumDelayedDuration?.let { TimeHelper.parseISO8601DurationIntoSeconds(it) } ?: Long.MAX_VALUE,
            second.payload?.minimumDelayedDuration?.let { TimeHelper.parseISO8601DurationIntoSeconds(it) } ?: Long.MAX_VALUE
        )
    }
}
