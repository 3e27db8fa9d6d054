package de.alrilor.devices.ble.omni.packages;

/**
 * Sent by the lock on its own when it was closed by hand. Payload: [0] 1 if locked.
 */
public class LockResponse extends BasePackage {

    LockResponse(byte key, byte[] payload) {
        super(key, COMMAND_LOCK_RESPONSE, payload);
    }

    public boolean isLocked() {
        return getPayload()[0] == 1;
    }

    @Override
    public String toString() {
        return "LockResponse{locked=" + isLocked() + "}";
    }

}
