/*
 * Combines two separate immobilizer readings, Immobilizer2State and Immobilizer3State, from a
 * CappApi007 or CappApi008 struct into one state, using the same rule for both struct versions.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008

enum class ImmobilizerState {
    LOCKED,
    RELEASED,
    NOT_AVAILABLE;

    companion object {
        /**
         * RELEASED wins over LOCKED: if either reading is RELEASED, the result is RELEASED, so
         * immobilizer2 LOCKED with immobilizer3 RELEASED gives RELEASED. Only after that is LOCKED
         * on either side checked, and any other pair gives NOT_AVAILABLE.
         */
        internal fun create(immobilizer2: CappApi007.Immobilizer2State, immobilizer3: CappApi007.Immobilizer3State): ImmobilizerState {
            return if (immobilizer2 == CappApi007.Immobilizer2State.RELEASED || immobilizer3 == CappApi007.Immobilizer3State.RELEASED) {
                RELEASED
            } else if (immobilizer2 == CappApi007.Immobilizer2State.LOCKED || immobilizer3 == CappApi007.Immobilizer3State.LOCKED) {
                LOCKED
            } else {
                NOT_AVAILABLE
            }
        }

        internal fun create(immobilizer2: CappApi008.Immobilizer2State, immobilizer3: CappApi008.Immobilizer3State): ImmobilizerState {
            return if (immobilizer2 == CappApi008.Immobilizer2State.RELEASED || immobilizer3 == CappApi008.Immobilizer3State.RELEASED) {
                RELEASED
            } else if (immobilizer2 == CappApi008.Immobilizer2State.LOCKED || immobilizer3 == CappApi008.Immobilizer3State.LOCKED) {
                LOCKED
            } else {
                NOT_AVAILABLE
            }
        }
    }
}
