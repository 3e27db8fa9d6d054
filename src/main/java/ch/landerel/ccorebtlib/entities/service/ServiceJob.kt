package ch.landerel.ccorebtlib.entities.service

/**
 * A job for a service technician on one car, e.g. configuring a new box.
 */
data class ServiceJob(
    val identifier: Int,
    val organisationId: Int,
    val vehicleId: Int,
    val description: String
)
