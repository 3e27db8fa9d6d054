package de.alrilor.devices.common;

/**
 * The connection states a driver reports to its owner. PENDING is the state before anything has
 * happened; CONNECTED means the device is ready for commands.
 */
public enum ConnectionState {
    PENDING,
    INITIALIZING,
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
