/*
 * Door state from CloudBoxx status byte 2: 0x00 CLOSED, 0x01 OPEN, anything else UNKNOWN.
 */
package de.alrilor.devices.ble.cloudboxx.states;

public enum ClosedOpen {
    CLOSED,
    OPEN,
    UNKNOWN
}
