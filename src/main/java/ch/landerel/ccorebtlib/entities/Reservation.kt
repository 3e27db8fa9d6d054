package ch.landerel.ccorebtlib.entities

import java.util.Date

/**
 * A reservation of the user for one car. The car is assigned once a scan has found it.
 */
class Reservation internal constructor(
    val identifier: Int,
    val organisationId: Int,
    val vehicleId: Int,
    startDate: Date?,
    endDate: Date?
) {
    var startDate: Date? = startDate
        internal set

    var endDate: Date? = endDate
        internal set

    /**
     * The nearby car of this reservation, or null if no scan has found it.
     */
    var car: Car? = null
        internal set

    /**
     * Valid from start to end; a missing date leaves that side open.
     */
    val isValid: Boolean
        get() {
            val now = Date()
            return (startDate?.let { !now.before(it) } ?: true) && (endDate?.let { now.before(it) } ?: true)
        }

    /**
     * Assigns the car if it is the reservation's car and the reservation is valid. Returns true if
     * the assigned car changed.
     */
    internal fun assignCarWhenValid(car: Car): Boolean {
        if (car.organizationId != organisationId || car.vehicleId != vehicleId || !isValid) {
            return false
        }
        if (this.car === car) {
            return false
        }
        this.car = car
        return true
    }

    /**
     * Drops the car if it is not among the given cars. Returns true if it was dropped.
     */
    internal fun removeUnknownCar(cars: List<Car>): Boolean {
        val car = car ?: return false
        if (cars.any { it === car }) {
            return false
        }
        this.car = null
        return true
    }

    override fun toString(): String {
        return "Reservation($identifier, org $organisationId, vehicle $vehicleId, car: ${car ?: "-"})"
    }
}
