package ch.landerel.ccorebtlib.messaging;

/**
 * Base of the messages decoded from the car's bytes; it parses the header.
 */
public abstract class MessageProtocolDecodable extends MessageProtocol {

    public byte[] raw;

    public MessageProtocolDecodable(byte[] raw) {
        this.raw = raw;
        this.header = new MessageHeader(raw);
    }

    public byte[] getRaw() {
        return raw;
    }
}
