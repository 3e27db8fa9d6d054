/*
 * Adapts a fixed-layout memdump to the Memdump interface. The bytes are wrapped in a Kaitai stream
 * and handed once to Memdump004 at construction, and every parse method reads its fields from that
 * one record. The has* answers are constants. Dashboard, accessory and device-state data are
 * reported present. GPS, vehicle state, vehicle usage and public key are reported absent, and
 * their parse methods return null. Fuel card PIN rules come from Memdump's companion, and the
 * dashboard and device state share one login-mode mapping.
 */
package ch.landerel.ccorebtlib.memdump

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Dashboard
import ch.landerel.ccorebtlib.entities.DeviceState
import ch.landerel.ccorebtlib.entities.FuelCardPin
import ch.landerel.ccorebtlib.entities.internal.RemotePublicKey
import ch.landerel.ccorebtlib.entities.vehicleState.ChargeCableState
import ch.landerel.ccorebtlib.entities.vehicleState.DistanceUnit
import ch.landerel.ccorebtlib.entities.vehicleState.FuelChargeLevel
import ch.landerel.ccorebtlib.entities.vehicleState.GPSData
import ch.landerel.ccorebtlib.entities.vehicleState.IgnitionState
import ch.landerel.ccorebtlib.entities.vehicleState.Mileage
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleState
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleUsage
import ch.landerel.ccorebtlib.memdump.kaitaistructs.Memdump004

import io.kaitai.struct.ByteBufferKaitaiStream

/**
 * Reads the flat memdump of firmware versions 1 to 4: dashboard, states and accessories in one
 * record, always complete.
 */
internal class Memdump004Adapter(data: ByteArray) : Memdump {
    private val memdump = Memdump004(ByteBufferKaitaiStream(data))

    override fun hasValuableCarGroups(): Boolean = true
    override fun hasDashboardGroup(): Boolean = true
    override fun hasAccessoriesAndStates(): Boolean = true
    override fun hasAccessories(): Boolean = true
    override fun hasGPSData(): Boolean = false
    override fun hasVehicleState(): Boolean = false
    override fun hasVehicleUsage(): Boolean = false
    override fun hasPublicKey(): Boolean = false
    override fun hasDeviceState(): Boolean = true

    /**
     * With fob 0 and ignoreFOB false the result is null. Otherwise cards 0x13 (bits 0 and 4 set,
     * so card 1 has a PIN) counts one card with a PIN, and a nonzero pin becomes a FuelCardPin.
     */
    override fun parseAccessories(ignoreFOB: Boolean): FuelCardPin? =
        Memdump.pin(memdump.fob(), memdump.cards(), memdump.pin(), ignoreFOB)

    override fun parseAccessoriesHavingAPin(): Int? = Memdump.cardsHavingAPin(memdump.cards())

    override fun parseDashboard(): Dashboard? {
        // Fuel 0xFF and distance 0xFFFFFFFF mean unknown and become null. A missing length unit
        // falls back to kilometres, a missing ignition state to NOT_AVAILABLE and a missing cable
        // state to NOT_CONFIGURED.
        return Dashboard(
            authState = authState(),
            fuelChargeLevel = if (memdump.fuelLevel() == Memdump.UNKNOWN_LEVEL) null else FuelChargeLevel(memdump.fuelLevel()),
            drivenDistance = if (memdump.drivenDistance() == Memdump.UNKNOWN_DISTANCE) null
                else Mileage(memdump.drivenDistance().toInt(), memdump.lengthUnit()?.let { DistanceUnit.create(it) } ?: DistanceUnit.KILOMETERS),
            states = Dashboard.States(
                ignition = memdump.ignition()?.let { IgnitionState.create(it) } ?: IgnitionState.NOT_AVAILABLE,
                chargeCable = memdump.chargeCable()?.let { ChargeCableState.create(it) } ?: ChargeCableState.NOT_CONFIGURED
            )
        )
    }

    override fun parseDeviceState(): DeviceState? = DeviceState(authState())

    override fun parseGPSData(): GPSData? = null
    override fun parsePublicKey(): RemotePublicKey? = null
    override fun parseVehicleState(): VehicleState? = null
    override fun parseVehicleUsage(): VehicleUsage? = null

    /**
     * A null mode maps to UNKNOWN. Both parseDashboard and parseDeviceState go through here, so
     * they report the same mode.
     */
    private fun authState(): Car.AuthState = when (memdump.bcMode()) {
        Memdump004.BcMode.LOGGED_IN -> Car.AuthState.LOGGED_IN
        Memdump004.BcMode.LOGGED_OUT -> Car.AuthState.LOGGED_OUT
        null -> Car.AuthState.UNKNOWN
    }
}
