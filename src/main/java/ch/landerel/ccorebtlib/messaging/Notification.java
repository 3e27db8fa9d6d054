package ch.landerel.ccorebtlib.messaging;

/**
 * A notification the car sends without a request, e.g. {@link MessageType#OBS_INIT} when a car in
 * service mode has been initialised.
 */
public class Notification {

    public final MessageType type;
    public final byte[] payload;

    public Notification(MessageType type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public MessageType getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Notification(" + type + ", " + payload.length + " Bytes)";
    }
}
