package de.alrilor.devices.ble.omni.packages;

/**
 * Opens the lock. Payload: [0..3] the unlock code, [4..7] the Unix time in seconds. The lock
 * refuses it unless it carries the connection key of this connection.
 */
public class UnlockRequest extends BasePackage {

    public UnlockRequest(byte connectionKey, int code, int timestamp) {
        super(connectionKey, COMMAND_UNLOCK_REQUEST, new byte[]{
                (byte) (code >>> 24), (byte) (code >>> 16), (byte) (code >>> 8), (byte) code,
                (byte) (timestamp >>> 24), (byte) (timestamp >>> 16), (byte) (timestamp >>> 8), (byte) timestamp
        });
    }

}
