/*
 * Records one usage of the vehicle: start time, identity device, user id as hex text, access type,
 * an optional reservation id, total distance driven and the logout option. The nested enums turn
 * raw source values into library types. AccessType decodes an integer access code, partly by
 * ranges, and IdentityDevice maps the CappApi007 and CappApi008 user card types onto one enum, so
 * a single VehicleUsage shape serves both struct versions.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008

import java.util.Date

data class VehicleUsage(
    val startedAt: Date,
    val userIdentityDevice: IdentityDevice,
    val userIdHex: String,
    val accessType: AccessType,
    val reservationId: Int?,
    val distanceDrivenTotal: Mileage,
    val userLogoutOptions: LogoutOptions
) {
    /**
     * Kind of access that started the usage. The declaration order does not match the numeric
     * codes: UNDEFINED covers code 10 but is declared after DRIVING_LOGBOOK_MODE, so the ordinal
     * must not be used as the code.
     */
    enum class AccessType {
        ONLINE_SERVICE_CARD,
        UNAUTHORIZED_MOVE,
        EMERGENCY_CODE,
        UNDERGROUND_MODE,
        INSTANT_USE_GRANT_IDENTIFIER,
        INSTANT_USE_GRANT_NOT_IDENTIFIED,
        UNKNOWN_CARD,
        ONSITE_BOOKING,
        WHITE_LIST,
        JUNK,
        REENTRY_AFTER_REMOTE_END,
        REENTRY_AFTER_RESERVATION_END,
        DRIVING_LOGBOOK_MODE,
        UNDEFINED,
        RESERVATION;

        companion object {
            /**
             * Checks the code against single values and ranges that do not overlap. For example,
             * 150 gives WHITE_LIST, 50 gives UNDEFINED, and 1000 or more gives RESERVATION. Any
             * negative value reaches the else branch and gives UNDEFINED.
             */
            internal fun create(type: Int): AccessType {
                return when (type) {
                    0 -> ONLINE_SERVICE_CARD
                    1 -> UNAUTHORIZED_MOVE
                    2 -> EMERGENCY_CODE
                    3 -> UNDERGROUND_MODE
                    4 -> INSTANT_USE_GRANT_IDENTIFIER
                    5 -> INSTANT_USE_GRANT_NOT_IDENTIFIED
                    6 -> UNKNOWN_CARD
                    7 -> ONSITE_BOOKING
                    8, in 100..199 -> WHITE_LIST
                    9 -> JUNK
                    10, in 14..99, in 200..999 -> UNDEFINED
                    11 -> REENTRY_AFTER_REMOTE_END
                    12 -> REENTRY_AFTER_RESERVATION_END
                    13 -> DRIVING_LOGBOOK_MODE
                    in 1000..Int.MAX_VALUE -> RESERVATION
                    else -> UNDEFINED
                }
            }
        }
    }

    /**
     * Type of user identity device, shared by the CappApi007 and CappApi008 user card types.
     */
    enum class IdentityDevice {
        ISO14443A,
        HITAG,
        ISO15693,
        LEGIC_PRIME,
        CODED_MIFARE_1,
        ISO14443B,
        CODED_MIFARE_2,
        REMOTE_GRANT,
        INSIDE_SECURE,
        FELICA,
        CAPP,
        IMMEDIATE_ACCESS,
        UNKNOWN;

        companion object {
            /**
             * Mostly one to one by name, but three constants are renamed: PRIME becomes
             * LEGIC_PRIME, REMOTE_LOG_IN becomes REMOTE_GRANT and BLE becomes CAPP. There is no
             * else branch, so each source constant needs a mapping.
             */
            internal fun create(device: CappApi007.UserCardType): IdentityDevice {
                return when (device) {
                    CappApi007.UserCardType.ISO14443A -> IdentityDevice.ISO14443A
                    CappApi007.UserCardType.HITAG -> IdentityDevice.HITAG
                    CappApi007.UserCardType.ISO15693 -> IdentityDevice.ISO15693
                    CappApi007.UserCardType.PRIME -> IdentityDevice.LEGIC_PRIME
                    CappApi007.UserCardType.CODED_MIFARE1 -> IdentityDevice.CODED_MIFARE_1
                    CappApi007.UserCardType.ISO14443B -> IdentityDevice.ISO14443B
                    CappApi007.UserCardType.CODED_MIFARE2 -> IdentityDevice.CODED_MIFARE_2
                    CappApi007.UserCardType.REMOTE_LOG_IN -> IdentityDevice.REMOTE_GRANT
                    CappApi007.UserCardType.BLE -> IdentityDevice.CAPP
                    CappApi007.UserCardType.FELICA -> IdentityDevice.FELICA
                    CappApi007.UserCardType.INSIDE_SECURE -> IdentityDevice.INSIDE_SECURE
                    CappApi007.UserCardType.UNKNOWN -> IdentityDevice.UNKNOWN
                    CappApi007.UserCardType.IMMEDIATE_ACCESS -> IdentityDevice.IMMEDIATE_ACCESS
                }
            }

            /**
             * Uses the same mapping as the CappApi007 overload, including the three renames. Keep
             * the two in step when either source enum changes.
             */
            internal fun create(device: CappApi008.UserCardType): IdentityDevice {
                return when (device) {
                    CappApi008.UserCardType.ISO14443A -> IdentityDevice.ISO14443A
                    CappApi008.UserCardType.HITAG -> IdentityDevice.HITAG
                    CappApi008.UserCardType.ISO15693 -> IdentityDevice.ISO15693
                    CappApi008.UserCardType.PRIME -> IdentityDevice.LEGIC_PRIME
                    CappApi008.UserCardType.CODED_MIFARE1 -> IdentityDevice.CODED_MIFARE_1
                    CappApi008.UserCardType.ISO14443B -> IdentityDevice.ISO14443B
                    CappApi008.UserCardType.CODED_MIFARE2 -> IdentityDevice.CODED_MIFARE_2
                    CappApi008.UserCardType.REMOTE_LOG_IN -> IdentityDevice.REMOTE_GRANT
                    CappApi008.UserCardType.BLE -> IdentityDevice.CAPP
                    CappApi008.UserCardType.FELICA -> IdentityDevice.FELICA
                    CappApi008.UserCardType.INSIDE_SECURE -> IdentityDevice.INSIDE_SECURE
                    CappApi008.UserCardType.UNKNOWN -> IdentityDevice.UNKNOWN
                    CappApi008.UserCardType.IMMEDIATE_ACCESS -> IdentityDevice.IMMEDIATE_ACCESS
                }
            }
        }
    }
}
