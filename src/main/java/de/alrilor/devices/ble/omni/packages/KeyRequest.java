package de.alrilor.devices.ble.omni.packages;

import java.nio.charset.StandardCharsets;

/**
 * Asks the lock for a connection key. The payload is the device secret as UTF-8 text; the lock
 * answers with a KeyResponse only if the secret is its own.
 */
public class KeyRequest extends BasePackage {

    public KeyRequest(String deviceSecret) {
        super((byte) 0, COMMAND_KEY_REQUEST, deviceSecret.getBytes(StandardCharsets.UTF_8));
    }

}
