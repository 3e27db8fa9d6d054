/*
 * Converts the ignition state from four parsed structs (Memdump004, Memdump005, CappApi007 and
 * CappApi008) into one enum with the same three values, so callers see a single type whichever
 * struct held the data. Each overload is a one-to-one mapping that drops the IGNITION_ prefix.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008
import ch.landerel.ccorebtlib.memdump.kaitaistructs.Memdump004
import ch.landerel.ccorebtlib.memdump.kaitaistructs.Memdump005

enum class IgnitionState {
    OFF,
    ON,
    NOT_AVAILABLE;

    companion object {
        /**
         * IGNITION_NOT_AVAILABLE becomes NOT_AVAILABLE rather than OFF, which keeps a missing
         * reading apart from a switched-off ignition. The when is exhaustive with no else branch,
         * so a new source constant must be added here and in the other three overloads.
         */
        internal fun create(state: Memdump004.IgnitionState): IgnitionState {
            return when (state) {
                Memdump004.IgnitionState.IGNITION_NOT_AVAILABLE -> NOT_AVAILABLE
                Memdump004.IgnitionState.IGNITION_OFF -> OFF
                Memdump004.IgnitionState.IGNITION_ON -> ON
            }
        }

        internal fun create(state: Memdump005.IgnitionState): IgnitionState {
            return when (state) {
                Memdump005.IgnitionState.IGNITION_NOT_AVAILABLE -> NOT_AVAILABLE
                Memdump005.IgnitionState.IGNITION_OFF -> OFF
                Memdump005.IgnitionState.IGNITION_ON -> ON
            }
        }

        internal fun create(state: CappApi007.IgnitionState): IgnitionState {
            return when (state) {
                CappApi007.IgnitionState.IGNITION_NOT_AVAILABLE -> NOT_AVAILABLE
                CappApi007.IgnitionState.IGNITION_OFF -> OFF
                CappApi007.IgnitionState.IGNITION_ON -> ON
            }
        }

        internal fun create(state: CappApi008.IgnitionState): IgnitionState {
            return when (state) {
                CappApi008.IgnitionState.IGNITION_NOT_AVAILABLE -> NOT_AVAILABLE
                CappApi008.IgnitionState.IGNITION_OFF -> OFF
                CappApi008.IgnitionState.IGNITION_ON -> ON
            }
        }
    }
}
