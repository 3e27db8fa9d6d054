/*
 * Maps the length unit of four parsed layouts onto KILOMETERS or MILES, with one create overload
 * per layout that translates KM and MI directly. Each when is exhaustive over a source enum that
 * has only these two values, so a new source unit stops compilation until it is mapped here.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008
import ch.landerel.ccorebtlib.memdump.kaitaistructs.Memdump004
import ch.landerel.ccorebtlib.memdump.kaitaistructs.Memdump005

/**
 * The distance unit of a MobilityApp vehicle
 */
enum class DistanceUnit {
    /**
     * There is no unknown value, so every overload returns one of these two.
     */
    KILOMETERS, MILES;

    companion object {
        internal fun create (unit: Memdump004.LengthUnit): DistanceUnit {
            return when (unit) {
                Memdump004.LengthUnit.KM -> KILOMETERS
                Memdump004.LengthUnit.MI -> MILES
            }
        }
        internal fun create (unit: Memdump005.LengthUnit): DistanceUnit {
            return when (unit) {
                Memdump005.LengthUnit.KM -> KILOMETERS
                Memdump005.LengthUnit.MI -> MILES
            }
        }
        internal fun create(unit: CappApi007.LengthUnit): DistanceUnit {
            return when (unit) {
                CappApi007.LengthUnit.KM -> KILOMETERS
                CappApi007.LengthUnit.MI -> MILES
            }
        }

        internal fun create(unit: CappApi008.LengthUnit): DistanceUnit {
            return when (unit) {
                CappApi008.LengthUnit.KM -> KILOMETERS
                CappApi008.LengthUnit.MI -> MILES
            }
        }
    }
}
