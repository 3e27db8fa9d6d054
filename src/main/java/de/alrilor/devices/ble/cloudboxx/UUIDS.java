package de.alrilor.devices.ble.cloudboxx;

import java.util.UUID;

/**
 * The GATT layout of a CloudBoxx box: commands are written to COMMAND, the car's status is read
 * from and notified on STATUS.
 */
public class UUIDS {
    public static final UUID SERVICE = UUID.fromString("3e3d45fe-0001-4384-8ac6-415ea5f70cd2");
    public static final UUID COMMAND = UUID.fromString("3e3d45fe-0002-4384-8ac6-415ea5f70cd2");
    public static final UUID STATUS = UUID.fromString("3e3d45fe-0003-4384-8ac6-415ea5f70cd2");
}
