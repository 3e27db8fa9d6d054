package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Converter;
import ch.landerel.ccorebtlib.utils.Logger;

import java.util.Arrays;

/**
 * Contains the answer of a remote function call (command). The response
 * of the command should be decoded with {@link MessageDecoder}.
 *
 * The message consists of:
 *
 * <ul>
 *     <li>Bytes 0 - 15: Sender header: The header of the message</li>
 *     <li>Bytes 16 - 19: Request ID.</li>
 *     <li>Byte 20: Function of the message, must be the same as the function sent with
 *     {@link MessageRemoteFunction}.</li>
 *     <li>Bytes 21 - 34: Not evaluated.</li>
 *     <li>Bytes 35 - end: Parameters of the message.</li>
 * </ul>
 *
 */
public class MessageRemoteFunctionAnswer extends MessageProtocolDecodable {

    public byte[] requestId;
    public MessageRemoteFunction.Function function;
    public byte[] parameters;

    /**
     * Parsing stops at the first missing part, so callers must expect null fields.
     */
    public MessageRemoteFunctionAnswer(byte[] raw) {
        super(raw);
        Logger logger = Logger.Companion.getDefault();
        // Byte 20 holds the function, so 21 bytes is the minimum. Shorter input leaves every field
        // null.
        if (raw.length < 21) {
            if (logger != null) {
                logger.error("MessageRemoteFunctionAnswer","raw data too short for a remote function answer");
            }
            return;
        }
        this.requestId = Arrays.copyOfRange(raw, 16, 20);

        this.function = MessageRemoteFunction.Function.fromInteger(raw[20]);
        // An unmapped function code leaves function and parameters null, while requestId is
        // already set.
        if (this.function == null) {
            if (logger != null) {
                logger.error("MessageRemoteFunctionAnswer","Cannot map remote function " + (raw[20] & 0xFF));
            }
            return;
        }

        // Bytes 21-34 are skipped. Exactly 35 bytes yields an empty parameter array, while shorter
        // input leaves parameters null.
        if (raw.length < 35) {
            if (logger != null) {
                logger.error("MessageRemoteFunctionAnswer","Remote function actions too short to have parameters");
            }
            return;
        }
        this.parameters = Arrays.copyOfRange(raw, 35, raw.length);
    }

    /**
     * Returns an empty array; this message type is not encoded.
     */
    @Override
    public byte[] encoded() {
        // Not supported for this type of message
        return new byte[0];
    }

    /**
     * Get the function set in {@link MessageRemoteFunction}
     * @return {@link MessageRemoteFunction.Function}
     * @see MessageRemoteFunction.Function
     */
    public MessageRemoteFunction.Function getFunction() {
        return function;
    }

    /**
     * Get the parameters send by the vehicle
     * @return Byte array of the response parameters
     */
    public byte[] getParameters() {
        return parameters;
    }

    /**
     * Get the request ID of the answer
     * @return Byte array
     */
    public byte[] getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "MessageRemoteFunctionAnswer (requestId="
                + (requestId == null ? "null" : Converter.bytesToHex(requestId)) + ", function="
                + function + ", parameters=" + (parameters == null ? "null" : parameters.length + " Bytes") + " )";
    }
}
