/*
 * Ignition state from status byte 3: 0x00 OFF, 0x01 ON, else UNKNOWN.
 */
package de.alrilor.devices.ble.cloudboxx.states;

public enum OffOn {
    UNKNOWN,
    OFF,
    ON
}
