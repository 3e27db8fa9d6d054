package de.alrilor.devices.ble.omni;

import java.util.UUID;

/**
 * The GATT layout of an Omni lock: packages are written to WRITE and arrive as notifications of
 * NOTIFY, whose client configuration descriptor is DESCRIPTOR.
 */
public class UUIDS {
    public static final UUID SERVICE = UUID.fromString("c5bc3332-0001-4cb5-8774-e8bcf6f8e4dd");
    public static final UUID WRITE = UUID.fromString("c5bc3332-0002-4cb5-8774-e8bcf6f8e4dd");
    public static final UUID NOTIFY = UUID.fromString("c5bc3332-0003-4cb5-8774-e8bcf6f8e4dd");
    public static final UUID DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
