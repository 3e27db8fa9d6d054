package de.alrilor.devices.common;

/**
 * Receives the driver's log lines. The app forwards them to its own log.
 */
public interface LogListener {

    void log(String message);

}
