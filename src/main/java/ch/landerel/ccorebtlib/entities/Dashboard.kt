package ch.landerel.ccorebtlib.entities

import ch.landerel.ccorebtlib.entities.vehicleState.ChargeCableState
import ch.landerel.ccorebtlib.entities.vehicleState.FuelChargeLevel
import ch.landerel.ccorebtlib.entities.vehicleState.IgnitionState
import ch.landerel.ccorebtlib.entities.vehicleState.Mileage

/**
 * The dashboard of a car: login state, fuel or charge level, driven distance and states.
 */
data class Dashboard(
    val authState: Car.AuthState,
    val fuelChargeLevel: FuelChargeLevel?,
    val drivenDistance: Mileage?,
    val states: States
) {
    data class States(
        val ignition: IgnitionState,
        val chargeCable: ChargeCableState
    )
}
