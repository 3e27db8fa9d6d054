/*
 * Maps the logout option onto one four-value enum, taking either a raw integer code or the
 * CappApi007 or CappApi008 enum.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008

enum class LogoutOptions {
    ALL,
    LOGOUT,
    NONE,
    RESERVATION_END;

    companion object {
        /**
         * Codes 0 to 3 follow the declaration order of the constants. Any other value, negative or
         * above 3, falls back to ALL, so 7 yields ALL instead of failing.
         */
        internal fun create(option: Int): LogoutOptions {
            return when (option) {
                0 -> ALL
                1 -> LOGOUT
                2 -> NONE
                3 -> RESERVATION_END
                else -> ALL
            }
        }

        /**
         * Maps name for name with no else branch.
         */
        internal fun create(option: CappApi007.LogoutOptions): LogoutOptions {
            return when (option) {
                CappApi007.LogoutOptions.ALL -> ALL
                CappApi007.LogoutOptions.LOGOUT -> LOGOUT
                CappApi007.LogoutOptions.NONE -> NONE
                CappApi007.LogoutOptions.RESERVATION_END -> RESERVATION_END
            }
        }

        internal fun create(option: CappApi008.LogoutOptions): LogoutOptions {
            return when (option) {
                CappApi008.LogoutOptions.ALL -> ALL
                CappApi008.LogoutOptions.LOGOUT -> LOGOUT
                CappApi008.LogoutOptions.NONE -> NONE
                CappApi008.LogoutOptions.RESERVATION_END -> RESERVATION_END
            }
        }
    }
}
