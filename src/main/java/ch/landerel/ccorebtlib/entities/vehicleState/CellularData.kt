/*
 * Holds a snapshot of a vehicle's cellular connection and converts enum values from two parsed API
 * layouts, CappApi007 and CappApi008, into this library's own enums. Each nested enum has one
 * create overload per layout. Their when expressions are exhaustive, so a new constant in either
 * parsed enum stops compilation until it is mapped here. Every mapping is one to one and keeps
 * each distinction of the source values. signalQuality is passed through as a plain Int, with no
 * range check in this type.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008

/**
 * Information over the mobile network connection of a MobilityApp vehicle
 *
 * @property connectionState The connection state of the MobilityApp
 * @property signalQuality The signal quality of the MobilityApp's mobile connection
 * @property netState The connection state of the MobilityApp to a cellular network
 * @property registrationMode The current network mode of the MobilityApp
 */
data class CellularData(
    val connectionState: ConnectionState,
    val signalQuality: Int,
    val netState: CellularNetRegState,
    val registrationMode: CellularNetRegMode
) {
    /**
     * The connection state of the MobilityApp
     */
    enum class ConnectionState {
        /**
         * Mapped from NO_CONT_ACT in both API layouts.
         */
        NO_CONTENT_ACTIVE,
        /**
         * Content is active but there is no server connection; this comes from
         * CONTENT_ACTI_NO_SERVER_CONN.
         */
        CONTENT_ACTIVE,
        CONNECTED;

        companion object {
            /**
             * Maps the CappApi007 connection mode one to one; for example, CONNECTED_TO_SERVER
             * becomes CONNECTED.
             */
            internal fun create(state: CappApi007.GsmConnectionStateConnectionMode): ConnectionState {
                return when (state) {
                    CappApi007.GsmConnectionStateConnectionMode.NO_CONT_ACT -> NO_CONTENT_ACTIVE
                    CappApi007.GsmConnectionStateConnectionMode.CONTENT_ACTI_NO_SERVER_CONN -> CONTENT_ACTIVE
                    CappApi007.GsmConnectionStateConnectionMode.CONNECTED_TO_SERVER -> CONNECTED
                }
            }
            /**
             * Same mapping as the CappApi007 overload, applied to the CappApi008 type, so the two
             * must be changed together to stay in step.
             */
            internal fun create(state: CappApi008.GsmConnectionStateConnectionMode): ConnectionState {
                return when (state) {
                    CappApi008.GsmConnectionStateConnectionMode.NO_CONT_ACT -> NO_CONTENT_ACTIVE
                    CappApi008.GsmConnectionStateConnectionMode.CONTENT_ACTI_NO_SERVER_CONN -> CONTENT_ACTIVE
                    CappApi008.GsmConnectionStateConnectionMode.CONNECTED_TO_SERVER -> CONNECTED
                }
            }
        }
    }

    /**
     * The connection state of the MobilityApp to a cellular network
     */
    enum class CellularNetRegState {
        /**
         * The constants keep the source names, so each create overload maps every value to the
         * constant of the same name.
         */
        NO_NET_SEARCHING,
        HOME_NET,
        NET_SEARCHING,
        DENIED,
        UNKNOWN,
        ROAMING,
        SMS_ONLY,
        ROAMING_SMS_ONLY,
        CSFB_NOT_PREFERRED,
        ROAMING_CSFB_NOT_PREFERRED;

        companion object {
            /**
             * Ten cases, one for each constant. ROAMING_SMS_ONLY and ROAMING_CSFB_NOT_PREFERRED
             * stay separate from their non-roaming counterparts instead of being merged into them.
             */
            internal fun create(state: CappApi007.GsmStateCellularNetState): CellularNetRegState {
                return when (state) {
                    CappApi007.GsmStateCellularNetState.NO_NET_SEARCHING -> NO_NET_SEARCHING
                    CappApi007.GsmStateCellularNetState.HOME_NET -> HOME_NET
                    CappApi007.GsmStateCellularNetState.NET_SEARCHING -> NET_SEARCHING
                    CappApi007.GsmStateCellularNetState.DENIED -> DENIED
                    CappApi007.GsmStateCellularNetState.UNKNOWN -> UNKNOWN
                    CappApi007.GsmStateCellularNetState.ROAMING -> ROAMING
                    CappApi007.GsmStateCellularNetState.SMS_ONLY -> SMS_ONLY
                    CappApi007.GsmStateCellularNetState.ROAMING_SMS_ONLY -> ROAMING_SMS_ONLY
                    CappApi007.GsmStateCellularNetState.CSFB_NOT_PREFERRED -> CSFB_NOT_PREFERRED
                    CappApi007.GsmStateCellularNetState.ROAMING_CSFB_NOT_PREFERRED -> ROAMING_CSFB_NOT_PREFERRED
                }
            }
            /**
             * Mirrors the CappApi007 overload case for case for the CappApi008 type.
             */
            internal fun create(state: CappApi008.GsmStateCellularNetState): CellularNetRegState {
                return when (state) {
                    CappApi008.GsmStateCellularNetState.NO_NET_SEARCHING -> NO_NET_SEARCHING
                    CappApi008.GsmStateCellularNetState.HOME_NET -> HOME_NET
                    CappApi008.GsmStateCellularNetState.NET_SEARCHING -> NET_SEARCHING
                    CappApi008.GsmStateCellularNetState.DENIED -> DENIED
                    CappApi008.GsmStateCellularNetState.UNKNOWN -> UNKNOWN
                    CappApi008.GsmStateCellularNetState.ROAMING -> ROAMING
                    CappApi008.GsmStateCellularNetState.SMS_ONLY -> SMS_ONLY
                    CappApi008.GsmStateCellularNetState.ROAMING_SMS_ONLY -> ROAMING_SMS_ONLY
                    CappApi008.GsmStateCellularNetState.CSFB_NOT_PREFERRED -> CSFB_NOT_PREFERRED
                    CappApi008.GsmStateCellularNetState.ROAMING_CSFB_NOT_PREFERRED -> ROAMING_CSFB_NOT_PREFERRED
                }
            }
        }
    }

    /**
     * The current network mode of the MobilityApp
     */
    enum class CellularNetRegMode {
        /**
         * UNKNOWN is a value that comes from the source, not a fallback for input that could not
         * be mapped.
         */
        UNKNOWN, MODE_2G, MODE_3G, MODE_4G;

        companion object {
            /**
             * Maps by identical name; for example, CappApi007 MODE_4G becomes MODE_4G.
             */
            internal fun create(mode: CappApi007.GsmStateGsmNetRegistrationMode): CellularNetRegMode {
                return when (mode) {
                    CappApi007.GsmStateGsmNetRegistrationMode.UNKNOWN -> UNKNOWN
                    CappApi007.GsmStateGsmNetRegistrationMode.MODE_2G -> MODE_2G
                    CappApi007.GsmStateGsmNetRegistrationMode.MODE_3G -> MODE_3G
                    CappApi007.GsmStateGsmNetRegistrationMode.MODE_4G -> MODE_4G
                }
            }
            internal fun create(mode: CappApi008.GsmStateGsmNetRegistrationMode): CellularNetRegMode {
                return when (mode) {
                    CappApi008.GsmStateGsmNetRegistrationMode.UNKNOWN -> UNKNOWN
                    CappApi008.GsmStateGsmNetRegistrationMode.MODE_2G -> MODE_2G
                    CappApi008.GsmStateGsmNetRegistrationMode.MODE_3G -> MODE_3G
                    CappApi008.GsmStateGsmNetRegistrationMode.MODE_4G -> MODE_4G
                }
            }
        }
    }
}
