/*
 * Maps the windows-closing states decoded from two memory-dump structure versions, CappApi007 and
 * CappApi008, onto one public enum, so callers see the same three values whichever version the
 * data came from.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008

enum class WindowsClosingState {
    CLOSED,
    OPEN,
    UNKNOWN;

    companion object {
        internal fun create(state: CappApi007.WindowsClosingState): WindowsClosingState {
            return when (state) {
                CappApi007.WindowsClosingState.CLOSED -> CLOSED
                CappApi007.WindowsClosingState.OPEN -> OPEN
                CappApi007.WindowsClosingState.UNKNOWN -> UNKNOWN
                // NOT_CONFIGURED has no public counterpart and is folded into UNKNOWN, so callers
                // cannot tell the two apart.
                CappApi007.WindowsClosingState.NOT_CONFIGURED -> UNKNOWN
            }
        }

        internal fun create(state: CappApi008.WindowsClosingState): WindowsClosingState {
            return when (state) {
                CappApi008.WindowsClosingState.CLOSED -> CLOSED
                CappApi008.WindowsClosingState.OPEN -> OPEN
                CappApi008.WindowsClosingState.UNKNOWN -> UNKNOWN
                CappApi008.WindowsClosingState.NOT_CONFIGURED -> UNKNOWN
            }
        }
    }
}
