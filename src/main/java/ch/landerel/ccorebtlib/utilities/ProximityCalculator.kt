package ch.landerel.ccorebtlib.utilities

import ch.landerel.ccorebtlib.entities.Proximity

internal object ProximityCalculator {
    /**
     * Maps an RSSI in dBm to a proximity; null or 0 (no reading) is unknown.
     */
    fun relativeProximity(rssi: Int?): Proximity {
        return when {
            rssi == null || rssi == 0 -> Proximity.unknown
            rssi >= -60 -> Proximity.immediate
            rssi >= -80 -> Proximity.near
            else -> Proximity.far
        }
    }
}
