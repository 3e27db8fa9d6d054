/*
 * The lock's answer to a KeyRequest; fromWire builds it only with at least one payload byte, so
 * getKey cannot overrun.
 */
package de.alrilor.devices.ble.omni.packages;

/**
 * Payload: [0] the connection key that later requests carry.
 */
public class KeyResponse extends BasePackage {

    KeyResponse(byte key, byte[] payload) {
        super(key, COMMAND_KEY_RESPONSE, payload);
    }

    public byte getKey() {
        return getPayload()[0];
    }

    @Override
    public String toString() {
        return "KeyResponse{key=" + (getKey() & 0xFF) + "}";
    }

}
