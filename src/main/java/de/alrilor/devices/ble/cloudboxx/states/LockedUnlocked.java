/*
 * Central lock and immobilizer state; any byte besides 0x00 or 0x01 becomes UNKNOWN.
 */
package de.alrilor.devices.ble.cloudboxx.states;

public enum LockedUnlocked {
    LOCKED,
    UNLOCKED,
    UNKNOWN
}
