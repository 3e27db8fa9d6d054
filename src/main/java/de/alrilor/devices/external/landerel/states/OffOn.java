/*
 * Ignition and charge values in a Status; absent readings stay null.
 */
package de.alrilor.devices.external.landerel.states;

public enum OffOn {
    ON,
    OFF,
    UNKNOWN
}
