package ch.landerel.ccorebtlib.memdump

import ch.landerel.ccorebtlib.entities.Dashboard
import ch.landerel.ccorebtlib.entities.DeviceState
import ch.landerel.ccorebtlib.entities.FuelCardPin
import ch.landerel.ccorebtlib.entities.internal.RemotePublicKey
import ch.landerel.ccorebtlib.entities.vehicleState.GPSData
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleState
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleUsage

/**
 * A parsed memdump of one box firmware version. The parse functions return null when the memdump
 * lacks the data.
 */
internal interface Memdump {
    /** True if the memdump holds any car data, not only a key or nothing at all. */
    fun hasValuableCarGroups(): Boolean
    fun hasDashboardGroup(): Boolean
    fun hasAccessoriesAndStates(): Boolean
    fun hasAccessories(): Boolean
    fun hasGPSData(): Boolean
    fun hasVehicleState(): Boolean
    fun hasVehicleUsage(): Boolean
    fun hasPublicKey(): Boolean
    fun hasDeviceState(): Boolean

    /**
     * The PIN of the fuel cards; null if no card has one, or, unless ignoreFOB, if the key fob is
     * not in the car.
     */
    fun parseAccessories(ignoreFOB: Boolean): FuelCardPin?

    /** The number of fuel cards in the car that have a PIN. */
    fun parseAccessoriesHavingAPin(): Int?
    fun parseDashboard(): Dashboard?
    fun parseDeviceState(): DeviceState?
    fun parseGPSData(): GPSData?
    fun parsePublicKey(): RemotePublicKey?
    fun parseVehicleState(): VehicleState?
    fun parseVehicleUsage(): VehicleUsage?

    companion object {
        const val UNKNOWN_LEVEL = 0xFF
        const val UNKNOWN_DISTANCE = 0xFFFFFFFFL

        /** Fuel cards 1-3 present: bits 0-2; having a PIN: bits 4-6. */
        fun cardsHavingAPin(cards: Int): Int = Integer.bitCount(cards and (cards shr 4) and 0x07)

        fun pin(fob: Int, cards: Int, pin: Int, ignoreFOB: Boolean): FuelCardPin? {
            if (!ignoreFOB && fob == 0) {
                return null
            }
            return if (pin != 0 && cardsHavingAPin(cards) > 0) FuelCardPin(pin) else null
        }

        /** Coordinates come in 1e-7 degrees, timestamps in Unix seconds. */
        fun gps(timestamp: Long, lat: Int, lon: Int): GPSData =
            GPSData(java.util.Date(timestamp * 1000L), lat / 1e7, lon / 1e7)
    }
}
