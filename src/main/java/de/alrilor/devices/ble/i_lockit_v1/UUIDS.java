/*
 * UUIDs an i-Lock-it v1 driver addresses: one vendor lock-control service with three
 * characteristics, plus the standard Battery Service.
 */
package de.alrilor.devices.ble.i_lockit_v1;

import java.util.UUID;

/**
 * The GATT layout of an i-Lock-it v1 lock. The battery is the standard Battery Service.
 */
public class UUIDS {
    public static final UUID LOCK_CONTROL_SERVICE = UUID.fromString("3c6479b6-0001-4c35-820d-19f634dc60cf");
    public static final UUID ACTIVATE_LOCK_CHARACTERISTICS = UUID.fromString("3c6479b6-0002-4c35-820d-19f634dc60cf");
    /**
     * Unlike v2 there is no challenge characteristic, so the authentication is written here
     * directly.
     */
    public static final UUID LOCK_AUTHENTICATION_CHARACTERISTICS = UUID.fromString("3c6479b6-0003-4c35-820d-19f634dc60cf");
    public static final UUID LOCK_STATE_CHARACTERISTICS = UUID.fromString("3c6479b6-0004-4c35-820d-19f634dc60cf");

    /**
     * The 16-bit assignments 0x180F and 0x2A19 placed in the Bluetooth base UUID, so a standard
     * battery implementation matches.
     */
    public static final UUID LOCK_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID LOCK_BATTERY_LEVEL_CHARACTERISTICS = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
}
