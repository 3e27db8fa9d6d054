/*
 * Translates CloudBoxx device state enums into the SDK's state enums, with one static method for
 * each kind of state. Each method returns null for a null input and otherwise maps value to value,
 * so nothing in it depends on other calls or shared state.
 */
package de.torralix.fleetbutler.helper

import de.alrilor.devices.ble.cloudboxx.states.Card
import de.alrilor.devices.ble.cloudboxx.states.ClosedOpen
import de.alrilor.devices.ble.cloudboxx.states.LockedUnlocked
import de.alrilor.devices.ble.cloudboxx.states.OffOn
import de.torralix.fleetbutler_sdk.models.EnumInOutState
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumOnOffState
import de.torralix.fleetbutler_sdk.models.EnumOpenCloseState

/**
 * Has no instance state: every method lives in the companion and is annotated for static access
 * from Java.
 */
class CloudBoxxStateConverter {
    companion object {
        @JvmStatic
        fun convertClosedOpenState(cloudBoxxStateClosedOpen: ClosedOpen?): EnumOpenCloseState? {
            // A when used as an expression must cover every ClosedOpen value. A new device value
            // therefore stops compilation until it is mapped here.
            return when (cloudBoxxStateClosedOpen) {
                null -> {
                    null
                }
                ClosedOpen.CLOSED -> {
                    EnumOpenCloseState.CLOSED
                }
                ClosedOpen.OPEN -> {
                    EnumOpenCloseState.OPEN
                }
                ClosedOpen.UNKNOWN -> {
                    EnumOpenCloseState.UNKNOWN
                }
            }
        }

        @JvmStatic
        fun convertCardState(cloudBoxxCard: Card?): EnumInOutState? {
            // Null stays null and is not turned into UNKNOWN, so callers can tell "no reading"
            // apart from an unknown one.
            return when (cloudBoxxCard) {
                null -> {
                    null
                }
                Card.IN -> {
                    EnumInOutState.IN
                }
                Card.OUT -> {
                    EnumInOutState.OUT
                }
                // The device's NOT_AVAILABLE has no SDK counterpart here and is reported as
                // UNKNOWN. Callers cannot tell it apart from an unknown card state.
                Card.NOT_AVAILABLE -> {
                    EnumInOutState.UNKNOWN
                }
            }
        }

        @JvmStatic
        fun convertOnOffState(cloudBoxxStateOffOn: OffOn?): EnumOnOffState? {
            // The branch order differs from the other methods, but each enum value matches only
            // its own branch, so the order does not change the result.
            return when (cloudBoxxStateOffOn) {
                null -> {
                    null
                }
                OffOn.UNKNOWN -> {
                    EnumOnOffState.UNKNOWN
                }
                OffOn.OFF -> {
                    EnumOnOffState.OFF
                }
                OffOn.ON -> {
                    EnumOnOffState.ON
                }
            }
        }

        @JvmStatic
        fun convertLockState(cloudBoxxStateLockedUnlocked: LockedUnlocked?): EnumLockState? {
            // Values map by name: LOCKED becomes LOCKED, UNLOCKED becomes UNLOCKED and UNKNOWN
            // becomes UNKNOWN.
            return when (cloudBoxxStateLockedUnlocked) {
                null -> {
                    null
                }
                LockedUnlocked.LOCKED -> {
                    EnumLockState.LOCKED
                }
                LockedUnlocked.UNLOCKED -> {
                    EnumLockState.UNLOCKED
                }
                LockedUnlocked.UNKNOWN -> {
                    EnumLockState.UNKNOWN
                }
            }
        }
    }
}
