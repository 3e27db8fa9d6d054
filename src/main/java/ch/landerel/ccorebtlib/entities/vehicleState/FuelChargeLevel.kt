package ch.landerel.ccorebtlib.entities.vehicleState

/**
 * A fuel or battery level in percent.
 */
data class FuelChargeLevel(val level: Int)
