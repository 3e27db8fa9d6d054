/*
 * Converts the door closing state of the CappApi007 and CappApi008 layouts into CLOSED, OPEN or
 * UNKNOWN through two create overloads.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008

/**
 * The closing state of one door of a MobilityApp vehicle
 */
enum class DoorsClosingState {
    /**
     * UNKNOWN covers two source states, as the create overloads show.
     */
    CLOSED, OPEN, UNKNOWN;

    companion object {
        internal fun create(state: CappApi007.DoorsClosingState): DoorsClosingState {
            return when (state) {
                CappApi007.DoorsClosingState.CLOSED -> CLOSED
                CappApi007.DoorsClosingState.OPEN -> OPEN
                CappApi007.DoorsClosingState.UNKNOWN -> UNKNOWN
                // NOT_CONFIGURED has no value of its own and is merged into UNKNOWN, so callers
                // get the same result for an unconfigured state and an unknown one.
                CappApi007.DoorsClosingState.NOT_CONFIGURED -> UNKNOWN
            }
        }
        internal fun create(state: CappApi008.DoorsClosingState): DoorsClosingState {
            return when (state) {
                CappApi008.DoorsClosingState.CLOSED -> CLOSED
                CappApi008.DoorsClosingState.OPEN -> OPEN
                CappApi008.DoorsClosingState.UNKNOWN -> UNKNOWN
                CappApi008.DoorsClosingState.NOT_CONFIGURED -> UNKNOWN
            }
        }
    }
}
