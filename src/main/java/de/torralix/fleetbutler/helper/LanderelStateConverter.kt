/*
 * Translates lock and on/off states of the external Landerel device into the SDK's enums, each
 * value mapping to the one of the same name.
 */
package de.torralix.fleetbutler.helper

import de.alrilor.devices.external.landerel.states.LockedUnlocked
import de.alrilor.devices.external.landerel.states.OffOn
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumOnOffState

/**
 * Maps Landerel states to SDK enums. A null input yields null rather than UNKNOWN.
 */
class LanderelStateConverter {
    /**
     * Holds only static methods, which Java code can call directly on the class.
     */
    companion object {
        @JvmStatic
        fun convertLockState(stateLockedUnlocked: LockedUnlocked?): EnumLockState? {
            // The expression has no else branch, so a LockedUnlocked value added later must be
            // mapped here or the code will not compile.
            return when (stateLockedUnlocked) {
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

        @JvmStatic
        fun convertOnOffState(landerelStateOffOn: OffOn?): EnumOnOffState? {
            // The ON, OFF and UNKNOWN device values map one to one onto EnumOnOffState.
            return when (landerelStateOffOn) {
                null -> {
                    null
                }
                OffOn.ON -> {
                    EnumOnOffState.ON
                }
                OffOn.OFF -> {
                    EnumOnOffState.OFF
                }
                OffOn.UNKNOWN -> {
                    EnumOnOffState.UNKNOWN
                }
            }
        }
    }
}
