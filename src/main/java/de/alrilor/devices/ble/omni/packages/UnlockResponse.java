/*
 * The lock's verdict on an UnlockRequest; any first payload byte other than 1, not only 0, reads
 * as refused.
 */
package de.alrilor.devices.ble.omni.packages;

/**
 * Payload: [0] 1 if the lock opened, 0 if it refused.
 */
public class UnlockResponse extends BasePackage {

    UnlockResponse(byte key, byte[] payload) {
        super(key, COMMAND_UNLOCK_RESPONSE, payload);
    }

    public boolean isUnlocked() {
        return getPayload()[0] == 1;
    }

    @Override
    public String toString() {
        return "UnlockResponse{unlocked=" + isUnlocked() + "}";
    }

}
