/*
 * Turns ISO 8601 duration strings into a total number of seconds and then into localized text of
 * days, hours and minutes. Parsing uses one regular expression whose captured numbers are weighted
 * into seconds. Formatting splits that total back into whole units and joins the nonzero ones with
 * commas, using string resources.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler.R
import java.util.regex.Pattern

class TimeHelper
{
    companion object
    {
        @JvmStatic
        private fun formatDuration(context: Context, durationInSeconds: Long): String
        {
            val SECONDS_IN_DAY: Long = 60 * 60 * 24
            val SECONDS_IN_HOUR: Long = 60 * 60
            val SECONDS_IN_MINUTE: Long = 60
            var remainingSeconds = durationInSeconds

            // Units are split off largest first: 93,780 seconds gives 1 day with 7,380 left, then
            // 2 hours with 180 left, then 3 minutes.
            val days = (remainingSeconds / SECONDS_IN_DAY)
            remainingSeconds %= SECONDS_IN_DAY

            val hours = (remainingSeconds / SECONDS_IN_HOUR)
            remainingSeconds %= SECONDS_IN_HOUR

            val minutes = (remainingSeconds % SECONDS_IN_HOUR / SECONDS_IN_MINUTE)

            // Units equal to zero are left out and leftover seconds below a minute are never
            // shown, so a total under one minute, or a negative one, gives an empty string.
            val result = StringBuilder()
            if (days > 0)
            {
                // A count of one uses the singular resource without a number; larger counts are
                // passed as Int into the plural format.
                result.append(if (days == 1L) context.getString(R.string.date_day_singular) else context.getString(R.string.date_day_plural, days.toInt()))
            }
            if (hours > 0)
            {
                if (result.isNotEmpty()) result.append(", ")
                result.append(if (hours == 1L) context.getString(R.string.date_hour_singular) else context.getString(R.string.date_hour_plural, hours.toInt()))
            }
            if (minutes > 0)
            {
                if (result.isNotEmpty()) result.append(", ")
                result.append(if (minutes == 1L) context.getString(R.string.date_one_minute) else context.getString(R.string.date_minute_plural, minutes.toInt()))
            }
            return result.toString()
        }

        @JvmStatic
        fun getFormattedDurationStringFromISO8601(context: Context, duration: String): String
        {
            // Input the pattern does not match makes the parser throw IllegalArgumentException,
            // which propagates to the caller.
            val durationInSeconds = parseISO8601DurationIntoSeconds(duration)
            return formatDuration(context, durationInSeconds)
        }

        /**
         * Parse ISO8601 (example: PT1H30M20S) and convert into a long representation of the seconds
         */
        @JvmStatic
        fun parseISO8601DurationIntoSeconds(durationString: String): Long
        {
            // M appears twice: before the optional T it is captured as months, after it as
            // minutes, so P30M means months; every part is optional, so a bare P also matches and
            // yields 0.
            val pattern = Pattern.compile("(-)?P(?:([-+]?\\d+)(Y))?(([-+]?\\d+)(M))?(([-+]?\\d+)(W))?(([-+]?\\d+)(D))?T?(([-+]?\\d+)(H))?(([-+]?\\d+)(M))?(([-+]?\\d+)(S))?")
            val matcher = pattern.matcher(durationString)

            if (!matcher.matches())
            {
                throw IllegalArgumentException("Invalid duration string: $durationString")
            }

            // Groups 2, 5, 8, 11, 14, 17 and 20 hold the signed number of each unit; an absent
            // part counts as 0.
            val years = if (matcher.group(2) != null) matcher.group(2)?.toLong() ?: 0 else 0
            val months = if (matcher.group(5) != null) matcher.group(5)?.toLong() ?: 0 else 0
            val weeks = if (matcher.group(8) != null) matcher.group(8)?.toLong() ?: 0 else 0
            val days = if (matcher.group(11) != null) matcher.group(11)?.toLong() ?: 0 else 0
            val hours = if (matcher.group(14) != null) matcher.group(14)?.toLong() ?: 0 else 0
            val minutes = if (matcher.group(17) != null) matcher.group(17)?.toLong() ?: 0 else 0
            val seconds = if (matcher.group(20) != null) matcher.group(20)?.toLong() ?: 0 else 0

            val sign =
                if (matcher.group(1) != null) -1 else 1

            // Years count as 365 days and months as 30 days; e.g. PT1H30M20S gives 3600 + 1800 +
            // 20 = 5420 seconds.
            val totalSeconds = years * 365 * 24 * 60 * 60 + months * 30 * 24 * 60 * 60 + weeks * 7 * 24 * 60 * 60 + days * 24 * 60 * 60 + hours * 60 * 60 + minutes * 60 + seconds

            // A leading minus flips the whole total after any per-part signs were applied, so
            // -PT-1H gives 3600.
            return sign * totalSeconds
        }
    }
}
