package de.alrilor.devices.ble.i_lockit_common;

/**
 * The lock states an i-Lock-it lock reports. The CANCELED values mean the last command could not
 * be carried out and the bolt stayed where it was.
 */
public enum LockState {
    UNLOCKED,
    LOCKED,
    CANCELED_CLOSE_DUE_TO_MOVEMENT,
    CANCELED_OPEN_DUE_TO_BLOCKED_BOLT,
    CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT
}
