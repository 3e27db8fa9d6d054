package ch.landerel.ccorebtlib.memdump

import ch.landerel.ccorebtlib.entities.Dashboard
import ch.landerel.ccorebtlib.entities.DeviceState
import ch.landerel.ccorebtlib.entities.FuelCardPin
import ch.landerel.ccorebtlib.entities.internal.RemotePublicKey
import ch.landerel.ccorebtlib.entities.vehicleState.GPSData
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleState
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleUsage
import ch.landerel.ccorebtlib.utils.Logger

/**
 * A collection of utility functions helpful when interacting with memdumps coming from c.core
 */
class MemdumpHelper {
    /**
     * Each value maps to one has* check in isStream, and that when is exhaustive, so a new value
     * needs a branch there.
     */
    enum class Type {
        DASHBOARD,
        ACCESSORIES_AND_STATES,
        ACCESSORIES,
        GPS_DATA,
        VEHICLE_STATE,
        VEHICLE_USAGE,
        PUBLIC_KEY,
        DEVICE_STATE,
    }

    /**
     * Checks whether or not there were data parsed from the given memdump.
     * @param data a memdump from c.core
     */
    internal fun containsValuableData(data: ByteArray): Boolean {
        // Parse errors are caught and logged, so false means either unparsable data or no valuable
        // groups.
        val memdump = try {
            MemdumpFactory.parse(data)
        }
        catch (e: Exception) {
            Logger.default?.error("MemdumpHelper", "Unable to parse memdump: ${e.message}")
            return false
        }
        return memdump.hasValuableCarGroups()
    }

    /**
     * Checks whether or not the memdump is empty
     * @param data a memdump from c.core
     */
    internal fun isEmpty(data: ByteArray): Boolean {
        // Two bytes hold at most the leading version field that MemdumpFactory reads, so such data
        // carries no payload. No parsing happens here, so even an empty array returns true without
        // throwing.
        return data.count() <= 2
    }

    /**
     * Checks whether or not there is a data stream of the given kind in the given memdump.
     * @param data a memdump from c.core
     * @param type the type of data stream to check for
     */
    internal fun isStream(data: ByteArray, type: Type): Boolean {
        // Unparsable data reports false for every type.
        val memdump = try {
            MemdumpFactory.parse(data)
        }
        catch (e: Exception) {
            Logger.default?.error("MemdumpHelper", "Unable to parse memdump: ${e.message}.")
            return false
        }

        return when (type) {
            Type.DASHBOARD -> memdump.hasDashboardGroup()
            Type.ACCESSORIES_AND_STATES -> memdump.hasAccessoriesAndStates()
            Type.ACCESSORIES -> memdump.hasAccessories()
            Type.GPS_DATA -> memdump.hasGPSData()
            Type.VEHICLE_STATE -> memdump.hasVehicleState()
            Type.VEHICLE_USAGE -> memdump.hasVehicleUsage()
            Type.PUBLIC_KEY -> memdump.hasPublicKey()
            Type.DEVICE_STATE -> memdump.hasDeviceState()
        }
    }

    /**
     * Parse the accessories data if available in the given stream
     * @param stream vehicle data that may contain accessories
     * @param ignoreFOB flag passed on to the memdump's accessories parser
     */
    internal fun parseAccessories(stream: ByteArray, ignoreFOB: Boolean = false): FuelCardPin? {
        // Each helper re-parses the whole array on every call, so checking several streams parses
        // the same data several times. Parse failures return null without logging, unlike
        // containsValuableData and isStream.
        val memdump = try {
            MemdumpFactory.parse(stream)
        }
        catch (e: Exception) {
            return null
        }

        return memdump.parseAccessories(ignoreFOB)
    }

    /**
     * Parse car group if it contains the accessories having pin
     * @param stream vehicle data that may contain accessories having a pin
     */
    internal fun parseAccessoriesWithPin(stream: ByteArray): Int? {
        // As in the other parse helpers, any exception from parsing becomes null.
        val memdump = try {
            MemdumpFactory.parse(stream)
        }
        catch (e: Exception) {
            return null
        }
        return memdump.parseAccessoriesHavingAPin()
    }

    /**
     * Parse the dashboard data if available in the given stream
     * @param stream vehicle data that may contain dashboard data
     */
    internal fun parseDashboard(stream: ByteArray): Dashboard? {
        val memdump = try {
            MemdumpFactory.parse(stream)
        }
        catch (e: Exception) {
            return null
        }
        return memdump.parseDashboard()
    }

    /**
     * Parse the device state data if available in the given stream
     * @param stream vehicle data that may contain the device state
     */
    internal fun parseDeviceState(stream: ByteArray): DeviceState? {
        val memdump = try {
            MemdumpFactory.parse(stream)
        }
        catch (e: Exception) {
            return null
        }
        return memdump.parseDeviceState()
    }

    /**
     * Parse the GPS data if available in the given stream
     * @param stream vehicle data that may contain GPS data
     */
    internal fun parseGPSData(stream: ByteArray): GPSData? {
        val memdump = try {
            MemdumpFactory.parse(stream)
        }
        catch (e: Exception) {
            return null
        }
        return memdump.parseGPSData()
    }

    /**
     * Parse the public key data if available in the given stream
     * @param stream vehicle data that may contain a public key
     */
    internal fun parsePublicKey(stream: ByteArray): RemotePublicKey? {
        val memdump = try {
            MemdumpFactory.parse(stream)
        }
        catch (e: Exception) {
            return null
        }
        return memdump.parsePublicKey()
    }

    /**
     * Parse the vehicle state data if available in the given stream
     * @param stream vehicle data that may contain the vehicle state
     */
    internal fun parseVehicleState(stream: ByteArray): VehicleState? {
        val memdump = try {
            MemdumpFactory.parse(stream)
        }
        catch (e: Exception) {
            return null
        }
        return memdump.parseVehicleState()
    }

    /**
     * Parse vehicle usage data if available in the given stream
     * @param stream vehicle data that may contain vehicle usage
     */
    internal fun parseVehicleUsage(stream: ByteArray): VehicleUsage? {
        val memdump = try {
            MemdumpFactory.parse(stream)
        }
        catch (e: Exception) {
            return null
        }
        return memdump.parseVehicleUsage()
    }
}
