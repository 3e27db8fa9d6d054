/*
 * Converts the last lock action from the CappApi007 and CappApi008 layouts into LOCK or UNLOCK,
 * with one create overload per layout and a direct one-to-one mapping.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008

/**
 * The latest lock action done by the MobilityApp
 */
enum class DoorsLastLockAction {
    LOCK, UNLOCK;

    companion object {
        /**
         * The source enum has only these two values, so the exhaustive when needs no fallback
         * branch and never yields an unknown result.
         */
        internal fun create(action: CappApi007.DoorsLastLockAction): DoorsLastLockAction {
            return when (action) {
                CappApi007.DoorsLastLockAction.LOCK -> LOCK
                CappApi007.DoorsLastLockAction.UNLOCK -> UNLOCK
            }
        }

        internal fun create(action: CappApi008.DoorsLastLockAction): DoorsLastLockAction {
            return when (action) {
                CappApi008.DoorsLastLockAction.LOCK -> LOCK
                CappApi008.DoorsLastLockAction.UNLOCK -> UNLOCK
            }
        }
    }
}
