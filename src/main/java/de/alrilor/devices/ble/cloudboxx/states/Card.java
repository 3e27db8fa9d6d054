package de.alrilor.devices.ble.cloudboxx.states;

/**
 * Whether a key or card is in its holder. NOT_AVAILABLE means the box has no such holder.
 */
public enum Card {
    IN,
    OUT,
    NOT_AVAILABLE
}
