package de.alrilor.devices.ble.axa;

import java.util.UUID;

/**
 * The GATT layout of an AXA lock: commands are written to COMMAND, the lock status is read from
 * and notified on STATUS.
 */
public class UUIDS {
    public static final UUID SERVICE = UUID.fromString("da6bfb08-0001-4432-ab3c-c871d1a7056d");
    public static final UUID COMMAND = UUID.fromString("da6bfb08-0002-4432-ab3c-c871d1a7056d");
    public static final UUID STATUS = UUID.fromString("da6bfb08-0003-4432-ab3c-c871d1a7056d");
}
