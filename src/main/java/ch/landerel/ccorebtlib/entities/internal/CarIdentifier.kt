package ch.landerel.ccorebtlib.entities.internal

/**
 * Identifies a car by its organisation and vehicle number.
 */
data class CarIdentifier(val organisationId: Int, val vehicleId: Int)
