package de.alrilor.devices.ble.omni.packages;

import java.util.Arrays;

/**
 * One Omni package. On the wire it is laid out as
 * <pre>
 *   [0]          0xA5, the start byte
 *   [1]          the connection key (0 until the lock has handed one out)
 *   [2]          the command
 *   [3]          the payload length n
 *   [4 .. 4+n)   the payload
 *   [4+n]        the checksum: XOR of all bytes before it
 * </pre>
 * Multi-byte values in a payload are big-endian.
 */
public abstract class BasePackage {

    static final byte START = (byte) 0xA5;
    static final int HEADER_LENGTH = 4;

    static final byte COMMAND_KEY_REQUEST = 0x11;
    static final byte COMMAND_KEY_RESPONSE = 0x12;
    static final byte COMMAND_UNLOCK_REQUEST = 0x21;
    static final byte COMMAND_UNLOCK_RESPONSE = 0x22;
    static final byte COMMAND_STATUS_REQUEST = 0x31;
    static final byte COMMAND_STATUS_RESPONSE = 0x32;
    static final byte COMMAND_LOCK_RESPONSE = 0x42;

    private final byte key;
    private final byte command;
    private final byte[] payload;

    BasePackage(byte key, byte command, byte[] payload) {
        this.key = key;
        this.command = command;
        this.payload = payload;
    }

    public byte[] toWire() {
        byte[] wire = new byte[HEADER_LENGTH + payload.length + 1];
        wire[0] = START;
        wire[1] = key;
        wire[2] = command;
        wire[3] = (byte) payload.length;
        System.arraycopy(payload, 0, wire, HEADER_LENGTH, payload.length);
        wire[wire.length - 1] = checksum(wire, wire.length - 1);
        return wire;
    }

    /**
     * Decodes a package sent by the lock. Returns null for anything that is not exactly one valid
     * package, including one followed by extra bytes, and for commands a lock does not send.
     */
    public static BasePackage fromWire(byte[] raw) {
        if (raw == null || raw.length < HEADER_LENGTH + 1 || raw[0] != START) {
            return null;
        }
        int length = raw[3] & 0xFF;
        if (raw.length != HEADER_LENGTH + length + 1 || raw[raw.length - 1] != checksum(raw, raw.length - 1)) {
            return null;
        }
        byte key = raw[1];
        byte[] payload = Arrays.copyOfRange(raw, HEADER_LENGTH, HEADER_LENGTH + length);
        switch (raw[2]) {
            case COMMAND_KEY_RESPONSE:
                return payload.length >= 1 ? new KeyResponse(key, payload) : null;
            case COMMAND_UNLOCK_RESPONSE:
                return payload.length >= 1 ? new UnlockResponse(key, payload) : null;
            case COMMAND_STATUS_RESPONSE:
                return payload.length >= 3 ? new StatusResponse(key, payload) : null;
            case COMMAND_LOCK_RESPONSE:
                return payload.length >= 1 ? new LockResponse(key, payload) : null;
            default:
                return null;
        }
    }

    byte[] getPayload() {
        return payload;
    }

    private static byte checksum(byte[] bytes, int length) {
        byte checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum ^= bytes[i];
        }
        return checksum;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{key=" + (key & 0xFF) + "}";
    }

}
