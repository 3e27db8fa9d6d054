package ch.landerel.ccorebtlib.messaging;

/**
 * The message type in byte 0 of every message.
 */
public enum MessageType {
    REMOTE_FUNCTION(0x10),
    REMOTE_FUNCTION_ANSWER(0x11),
    VEHICLE_DATA(0x20),
    VEHICLE_DATA_RESPONSE(0x21),
    NOTIFICATION(0x30),
    START_FILE_TRANSFER(0x40),
    DATA_TRANSFER(0x41),
    OBS_INIT(0x50);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The value is taken as an unsigned byte, so a signed byte may be passed. Null if unknown.
     */
    public static MessageType fromInteger(int value) {
        int unsigned = value & 0xFF;
        for (MessageType type : values()) {
            if (type.value == unsigned) {
                return type;
            }
        }
        return null;
    }
}
