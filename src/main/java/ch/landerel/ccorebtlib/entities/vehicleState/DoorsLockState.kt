/*
 * Turns the door lock state from either the CappApi007 or the CappApi008 struct into one shared
 * enum, matching each constant by name.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008

enum class DoorsLockState {
    LOCKED,
    UNLOCKED,
    UNKNOWN;

    companion object {
        /**
         * There is no else branch, so the when must cover each source constant. A constant added
         * to the source enum has to be mapped here, and likewise in the CappApi008 overload below.
         */
        internal fun create(state: CappApi007.DoorsLockState): DoorsLockState {
            return when (state) {
                CappApi007.DoorsLockState.LOCKED -> LOCKED
                CappApi007.DoorsLockState.UNLOCKED -> UNLOCKED
                CappApi007.DoorsLockState.UNKNOWN -> UNKNOWN
            }
        }

        internal fun create(state: CappApi008.DoorsLockState): DoorsLockState {
            return when (state) {
                CappApi008.DoorsLockState.LOCKED -> LOCKED
                CappApi008.DoorsLockState.UNLOCKED -> UNLOCKED
                CappApi008.DoorsLockState.UNKNOWN -> UNKNOWN
            }
        }
    }
}
