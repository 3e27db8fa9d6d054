/*
 * Central lock value in a Status; a reading absent from the read stays null instead.
 */
package de.alrilor.devices.external.landerel.states;

public enum LockedUnlocked {
    LOCKED,
    UNLOCKED,
    UNKNOWN
}
