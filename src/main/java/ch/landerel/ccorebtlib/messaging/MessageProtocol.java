package ch.landerel.ccorebtlib.messaging;

/**
 * Base of every message exchanged with the car.
 */
public abstract class MessageProtocol {

    /**
     * The header of the message; a {@link MessageHeader} is its own header.
     */
    protected MessageHeader header;

    /**
     * The bytes written to the car, header first.
     */
    public abstract byte[] encoded();

    public MessageHeader getHeader() {
        if (this instanceof MessageHeader) {
            return (MessageHeader) this;
        }
        return header;
    }

    /**
     * True for messages that may only be sent on a session with a shared secret.
     */
    public boolean getRequiresEncryption() {
        return false;
    }
}
