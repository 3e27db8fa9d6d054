/*
 * A row of the service_jobs table, keyed by identifier, holding a job's organisation, vehicle and
 * description.
 */
package ch.landerel.ccorebtlib.storage.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_jobs")
internal data class ServiceJobEntity(
    @PrimaryKey val identifier: Int,
    val organisationId: Int,
    val vehicleId: Int,
    val description: String
)
