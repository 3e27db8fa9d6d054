/*
 * Holds a distance value with its unit and prints it as, for example, "1200 km" or "1200 mi".
 */
package ch.landerel.ccorebtlib.entities.vehicleState

data class Mileage(
    val value: Int,
    val unit: DistanceUnit
) {
    override fun toString(): String {
        var str = value.toString()
        return when (unit) {
            DistanceUnit.KILOMETERS -> str + " km"
            DistanceUnit.MILES -> str + " mi"
        }
    }
}
