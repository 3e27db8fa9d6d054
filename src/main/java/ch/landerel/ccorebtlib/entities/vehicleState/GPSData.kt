package ch.landerel.ccorebtlib.entities.vehicleState

import java.util.Date

/**
 * A position of the car, with the time it was taken.
 */
data class GPSData(
    val timestamp: Date,
    val lat: Double,
    val lon: Double
)
