/*
 * Turns a version 7 memdump into the library's car entities. The bytes are read once into the
 * Kaitai structure CappApi007, and each has or parse method searches its groups for one group
 * type. The has methods tell a caller which parse methods will yield data; each parse method
 * returns null without its group, gives each missing field a fixed default and turns sentinel
 * values into null. This format has no key group and no device state group, so no key is offered
 * and the login state comes from the dashboard.
 */
package ch.landerel.ccorebtlib.memdump

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Dashboard
import ch.landerel.ccorebtlib.entities.DeviceState
import ch.landerel.ccorebtlib.entities.FuelCardPin
import ch.landerel.ccorebtlib.entities.internal.RemotePublicKey
import ch.landerel.ccorebtlib.entities.vehicleState.CellularData
import ch.landerel.ccorebtlib.entities.vehicleState.ChargeCableState
import ch.landerel.ccorebtlib.entities.vehicleState.DistanceUnit
import ch.landerel.ccorebtlib.entities.vehicleState.DoorsClosingState
import ch.landerel.ccorebtlib.entities.vehicleState.DoorsLastLockAction
import ch.landerel.ccorebtlib.entities.vehicleState.DoorsLockState
import ch.landerel.ccorebtlib.entities.vehicleState.FuelChargeLevel
import ch.landerel.ccorebtlib.entities.vehicleState.GPSData
import ch.landerel.ccorebtlib.entities.vehicleState.IgnitionState
import ch.landerel.ccorebtlib.entities.vehicleState.ImmobilizerState
import ch.landerel.ccorebtlib.entities.vehicleState.LogoutOptions
import ch.landerel.ccorebtlib.entities.vehicleState.Mileage
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleState
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleUsage
import ch.landerel.ccorebtlib.entities.vehicleState.WindowsClosingState
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.utils.Converter

import io.kaitai.struct.ByteBufferKaitaiStream

import java.util.Date

/**
 * Reads the group based memdump of firmware version 7.
 */
internal class CappApi007Adapter(data: ByteArray) : Memdump {
    private val memdump = CappApi007(ByteBufferKaitaiStream(data))

    /**
     * Returns the body of the first group whose body has type T, or null; later groups of that
     * type are ignored, and each call scans again. T is reified so that as? checks the real type.
     */
    private inline fun <reified T> group(): T? = memdump.groups().firstNotNullOfOrNull { it.body() as? T }

    /**
     * True if at least one group with car data is present; the public key takes no part, and here
     * hasDeviceState repeats the dashboard test.
     */
    override fun hasValuableCarGroups(): Boolean =
        hasDashboardGroup() || hasAccessoriesAndStates() || hasAccessories() || hasGPSData() ||
            hasVehicleState() || hasVehicleUsage() || hasDeviceState()

    override fun hasDashboardGroup(): Boolean = group<CappApi007.Dashboard>() != null
    override fun hasAccessoriesAndStates(): Boolean = group<CappApi007.AccessoriesAndStates>() != null
    /**
     * Either group can carry the accessories, the same pair the two accessory parsers fall back
     * through.
     */
    override fun hasAccessories(): Boolean = group<CappApi007.Accessories>() != null || hasAccessoriesAndStates()
    override fun hasGPSData(): Boolean = group<CappApi007.GpsData>() != null
    override fun hasVehicleState(): Boolean = group<CappApi007.VehicleState>() != null
    override fun hasVehicleUsage(): Boolean = group<CappApi007.VehicleUsage>() != null
    /**
     * Always false, matching parsePublicKey.
     */
    override fun hasPublicKey(): Boolean = false
    /**
     * Follows the dashboard, because parseDeviceState reads its login state from that group.
     */
    override fun hasDeviceState(): Boolean = hasDashboardGroup()

    /**
     * Reads the plain accessories group first and the combined group only if it is missing, so
     * when both exist only the first counts; null if neither exists.
     */
    override fun parseAccessories(ignoreFOB: Boolean): FuelCardPin? {
        group<CappApi007.Accessories>()?.let { return Memdump.pin(it.fob(), it.cards(), it.pin(), ignoreFOB) }
        group<CappApi007.AccessoriesAndStates>()?.let { return Memdump.pin(it.fob(), it.cards(), it.pin(), ignoreFOB) }
        return null
    }

    /**
     * Same lookup order as parseAccessories, so both parsers read one group.
     */
    override fun parseAccessoriesHavingAPin(): Int? {
        group<CappApi007.Accessories>()?.let { return Memdump.cardsHavingAPin(it.cards()) }
        group<CappApi007.AccessoriesAndStates>()?.let { return Memdump.cardsHavingAPin(it.cards()) }
        return null
    }

    override fun parseDashboard(): Dashboard? {
        val dashboard = group<CappApi007.Dashboard>() ?: return null
        // Optional: without it ignition is NOT_AVAILABLE and the charge cable NOT_CONFIGURED,
        // while the rest of the dashboard is still filled.
        val states = group<CappApi007.AccessoriesAndStates>()
        // A fuel level equal to Memdump.UNKNOWN_LEVEL yields no FuelChargeLevel, and a distance
        // equal to Memdump.UNKNOWN_DISTANCE yields no mileage; a missing bcMode gives UNKNOWN.
        return Dashboard(
            authState = dashboard.bcMode()?.let { Car.AuthState.create(it) } ?: Car.AuthState.UNKNOWN,
            fuelChargeLevel = if (dashboard.fuelLevel() == Memdump.UNKNOWN_LEVEL) null else FuelChargeLevel(dashboard.fuelLevel()),
            drivenDistance = if (dashboard.drivenDistance() == Memdump.UNKNOWN_DISTANCE) null else mileage(dashboard.drivenDistance(), dashboard.lengthUnit()),
            states = Dashboard.States(
                ignition = states?.ignition()?.let { IgnitionState.create(it) } ?: IgnitionState.NOT_AVAILABLE,
                chargeCable = states?.chargeCable()?.let { ChargeCableState.create(it) } ?: ChargeCableState.NOT_CONFIGURED
            )
        )
    }

    /**
     * Version 7 has no device state group; the login state comes from the dashboard.
     */
    override fun parseDeviceState(): DeviceState? {
        // Null without a dashboard group, so the device state is present exactly when the
        // dashboard is.
        val dashboard = group<CappApi007.Dashboard>() ?: return null
        return DeviceState(dashboard.bcMode()?.let { Car.AuthState.create(it) } ?: Car.AuthState.UNKNOWN)
    }

    override fun parseGPSData(): GPSData? {
        val gps = group<CappApi007.GpsData>() ?: return null
        // The last position in the vehicle state group goes through the same Memdump.gps helper.
        return Memdump.gps(gps.timestamp(), gps.lat(), gps.lon())
    }

    /**
     * Always null, matching hasPublicKey.
     */
    override fun parsePublicKey(): RemotePublicKey? = null

    override fun parseVehicleState(): VehicleState? {
        val state = group<CappApi007.VehicleState>() ?: return null
        // Each missing field gets its own default: NOT_AVAILABLE for ignition, NOT_CONFIGURED for
        // the cable, UNKNOWN for lock, door and window state, LOCK for the last lock action and
        // NO_CONTENT_ACTIVE for the connection. The immobilizer needs both immobilizer2 and
        // immobilizer3, or it is NOT_AVAILABLE; signal quality passes through as read.
        return VehicleState(
            fuelCharge = VehicleState.FuelCharge(level(state.fuelLevel1()), level(state.fuelLevel2())),
            totalMileage = mileage(state.totalMileage(), state.lengthUnit()),
            ignitionState = state.ignition()?.let { IgnitionState.create(it) } ?: IgnitionState.NOT_AVAILABLE,
            chargeCableState = state.chargeCable()?.let { ChargeCableState.create(it) } ?: ChargeCableState.NOT_CONFIGURED,
            doorsLockState = state.doorsLockState()?.let { DoorsLockState.create(it) } ?: DoorsLockState.UNKNOWN,
            doorsLastLockAction = state.doorsLastLockAction()?.let { DoorsLastLockAction.create(it) } ?: DoorsLastLockAction.LOCK,
            doorsClosingState = state.doorsClosingState()?.let { DoorsClosingState.create(it) } ?: DoorsClosingState.UNKNOWN,
            windowsClosingState = state.windowsClosingState()?.let { WindowsClosingState.create(it) } ?: WindowsClosingState.UNKNOWN,
            immobilizerState = if (state.immobilizer2() == null || state.immobilizer3() == null) ImmobilizerState.NOT_AVAILABLE
                else ImmobilizerState.create(state.immobilizer2(), state.immobilizer3()),
            cellularData = CellularData(
                connectionState = state.gsmConnectionMode()?.let { CellularData.ConnectionState.create(it) } ?: CellularData.ConnectionState.NO_CONTENT_ACTIVE,
                signalQuality = state.gsmSignalQuality(),
                netState = state.cellularNetState()?.let { CellularData.CellularNetRegState.create(it) } ?: CellularData.CellularNetRegState.UNKNOWN,
                registrationMode = state.gsmNetRegistrationMode()?.let { CellularData.CellularNetRegMode.create(it) } ?: CellularData.CellularNetRegMode.UNKNOWN
            ),
            lastPosition = state.position()?.let { Memdump.gps(it.timestamp(), it.lat(), it.lon()) }
        )
    }

    override fun parseVehicleUsage(): VehicleUsage? {
        val usage = group<CappApi007.VehicleUsage>() ?: return null
        // startedAt is taken as seconds and scaled to milliseconds, so 90 becomes 90,000 ms after
        // the epoch. A reservation id of 0 means none and becomes null, others are narrowed to
        // Int; a missing card type gives UNKNOWN and missing logout options ALL, while the access
        // type has no fallback.
        return VehicleUsage(
            startedAt = Date(usage.startedAt() * 1000L),
            userIdentityDevice = usage.userCardType()?.let { VehicleUsage.IdentityDevice.create(it) } ?: VehicleUsage.IdentityDevice.UNKNOWN,
            userIdHex = Converter.bytesToHex(usage.userId()),
            accessType = VehicleUsage.AccessType.create(usage.accessType()),
            reservationId = if (usage.reservationId() == 0L) null else usage.reservationId().toInt(),
            distanceDrivenTotal = mileage(usage.distance(), usage.lengthUnit()),
            userLogoutOptions = usage.logoutOptions()?.let { LogoutOptions.create(it) } ?: LogoutOptions.ALL
        )
    }

    /**
     * Used for both fuel levels, so each can be absent on its own.
     */
    private fun level(value: Int): FuelChargeLevel? = if (value == Memdump.UNKNOWN_LEVEL) null else FuelChargeLevel(value)

    /**
     * toInt keeps the low 32 bits, so a value above Int.MAX_VALUE comes out changed; a missing
     * unit is read as kilometres.
     */
    private fun mileage(value: Long, unit: CappApi007.LengthUnit?): Mileage =
        Mileage(value.toInt(), unit?.let { DistanceUnit.create(it) } ?: DistanceUnit.KILOMETERS)
}
