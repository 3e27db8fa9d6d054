package ch.landerel.ccorebtlib.entities.vehicleState

/**
 * The full state of a vehicle.
 */
data class VehicleState(
    val fuelCharge: FuelCharge,
    val totalMileage: Mileage,
    val ignitionState: IgnitionState,
    val chargeCableState: ChargeCableState,
    val doorsLockState: DoorsLockState,
    val doorsLastLockAction: DoorsLastLockAction,
    val doorsClosingState: DoorsClosingState,
    val windowsClosingState: WindowsClosingState,
    val immobilizerState: ImmobilizerState,
    val cellularData: CellularData,
    val lastPosition: GPSData?
) {
    /**
     * Up to two levels, e.g. fuel and battery of a hybrid.
     */
    data class FuelCharge(
        val fuelChargeLevel1: FuelChargeLevel?,
        val fuelChargeLevel2: FuelChargeLevel?
    )
}
