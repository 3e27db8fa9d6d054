package ch.landerel.ccorebtlib.storage.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

/**
 * A reservation as stored; lastUsed marks the one the user logged in with most recently.
 */
@Entity(tableName = "reservations")
internal data class ReservationEntity(
    @PrimaryKey val identifier: Int,
    val organisationId: Int,
    val vehicleId: Int,
    val startDate: Date?,
    val endDate: Date?,
    var lastUsed: Boolean
)
