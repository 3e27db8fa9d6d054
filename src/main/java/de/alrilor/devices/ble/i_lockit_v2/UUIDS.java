package de.alrilor.devices.ble.i_lockit_v2;

import java.util.UUID;

/**
 * The GATT layout of an i-Lock-it v2 lock. Unlike v1 it hands out a challenge, read from
 * LOCK_CHALLENGE_CHARACTERISTICS, that the authentication answers. The battery is the standard
 * Battery Service.
 */
public class UUIDS {
    public static final UUID LOCK_CONTROL_SERVICE = UUID.fromString("49478296-0001-4923-a54d-b8927bd9d98d");
    public static final UUID ACTIVATE_LOCK_CHARACTERISTICS = UUID.fromString("49478296-0002-4923-a54d-b8927bd9d98d");
    public static final UUID LOCK_CHALLENGE_CHARACTERISTICS = UUID.fromString("49478296-0003-4923-a54d-b8927bd9d98d");
    public static final UUID LOCK_AUTHENTICATION_CHARACTERISTICS = UUID.fromString("49478296-0004-4923-a54d-b8927bd9d98d");
    public static final UUID LOCK_STATE_CHARACTERISTICS = UUID.fromString("49478296-0005-4923-a54d-b8927bd9d98d");

    public static final UUID LOCK_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID LOCK_BATTERY_LEVEL_CHARACTERISTICS = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
}
