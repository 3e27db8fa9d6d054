package ch.landerel.ccorebtlib.messaging;

/**
 * A message kept as its bytes: a type the decoder does not know, or a request that needs no
 * fields of its own.
 */
public class MessageRaw extends MessageProtocolDecodable {

    public MessageRaw(byte[] raw) {
        super(raw);
    }

    @Override
    public byte[] encoded() {
        return raw;
    }
}
