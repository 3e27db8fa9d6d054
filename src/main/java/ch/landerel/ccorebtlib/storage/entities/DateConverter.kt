/*
 * Converts nullable Dates to and from epoch milliseconds for Room, mapping null to null in both
 * directions.
 */
package ch.landerel.ccorebtlib.storage.entities

import androidx.room.TypeConverter
import java.util.Date

internal class DateConverter {
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }
}
