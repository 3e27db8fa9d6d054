/*
 * Converts the charge cable state from four parsed layouts, Memdump004, Memdump005, CappApi007 and
 * CappApi008, into one library enum through create overloads. The Memdump layouts have a
 * PLUGGED_CHARGE_FULL state, which is folded into PLUGGED_CHARGING, so callers cannot tell a full
 * battery from one that is still charging. The CappApi layouts have no such state and call the
 * not-charging case PLUGGED_NO_CHARGE.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008
import ch.landerel.ccorebtlib.memdump.kaitaistructs.Memdump004
import ch.landerel.ccorebtlib.memdump.kaitaistructs.Memdump005

/**
 * The charge cable state of an electric MobilityApp vehicle
 */
enum class ChargeCableState {
    UNPLUGGED,
    PLUGGED_NOT_CHARGING,
    PLUGGED_CHARGING,
    /**
     * Passed through whenever the source reports NOT_CONFIGURED, so every overload can return it.
     */
    NOT_CONFIGURED;

    companion object {
        internal fun create(state: Memdump004.ChargeCableState): ChargeCableState {
            return when (state) {
                Memdump004.ChargeCableState.NOT_CONFIGURED -> NOT_CONFIGURED
                Memdump004.ChargeCableState.UNPLUGGED -> UNPLUGGED
                Memdump004.ChargeCableState.PLUGGED_NOT_CHARGING -> PLUGGED_NOT_CHARGING
                Memdump004.ChargeCableState.PLUGGED_CHARGING -> PLUGGED_CHARGING
                // A full charge is reported as PLUGGED_CHARGING, not as a separate value.
                Memdump004.ChargeCableState.PLUGGED_CHARGE_FULL -> PLUGGED_CHARGING
            }
        }
        internal fun create(state: Memdump005.ChargeCableState): ChargeCableState {
            return when (state) {
                Memdump005.ChargeCableState.NOT_CONFIGURED -> NOT_CONFIGURED
                Memdump005.ChargeCableState.UNPLUGGED -> UNPLUGGED
                Memdump005.ChargeCableState.PLUGGED_NOT_CHARGING -> PLUGGED_NOT_CHARGING
                Memdump005.ChargeCableState.PLUGGED_CHARGING -> PLUGGED_CHARGING
                // Same folding as the Memdump004 overload, so both memdump layouts give the same
                // result for a full charge.
                Memdump005.ChargeCableState.PLUGGED_CHARGE_FULL -> PLUGGED_CHARGING
            }
        }

        internal fun create(state: CappApi007.ChargeCableState): ChargeCableState {
            return when (state) {
                CappApi007.ChargeCableState.NOT_CONFIGURED -> NOT_CONFIGURED
                CappApi007.ChargeCableState.UNPLUGGED -> UNPLUGGED
                // The CappApi layouts call this state PLUGGED_NO_CHARGE; it becomes
                // PLUGGED_NOT_CHARGING.
                CappApi007.ChargeCableState.PLUGGED_NO_CHARGE -> PLUGGED_NOT_CHARGING
                CappApi007.ChargeCableState.PLUGGED_CHARGING -> PLUGGED_CHARGING
            }
        }

        internal fun create(state: CappApi008.ChargeCableState): ChargeCableState {
            return when (state) {
                CappApi008.ChargeCableState.NOT_CONFIGURED -> NOT_CONFIGURED
                CappApi008.ChargeCableState.UNPLUGGED -> UNPLUGGED
                CappApi008.ChargeCableState.PLUGGED_NO_CHARGE -> PLUGGED_NOT_CHARGING
                CappApi008.ChargeCableState.PLUGGED_CHARGING -> PLUGGED_CHARGING
            }
        }
    }
}
