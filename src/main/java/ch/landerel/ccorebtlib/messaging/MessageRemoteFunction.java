package ch.landerel.ccorebtlib.messaging;

import java.io.ByteArrayOutputStream;

/**
 * A remote function call (command) to the car. The car answers with a
 * {@link MessageRemoteFunctionAnswer} that echoes the request id and the function.
 *
 * The message consists of:
 * <ul>
 *     <li>Bytes 0 - 15: Header</li>
 *     <li>Bytes 16 - 19: Request ID</li>
 *     <li>Byte 20: Function</li>
 *     <li>Bytes 21 - 34: Reserved, zero</li>
 *     <li>Bytes 35 - end: Parameters of the function</li>
 * </ul>
 */
public class MessageRemoteFunction extends MessageProtocol {

    public enum Function {
        LOGIN(0x01),
        LOGOUT(0x02),
        END_RES(0x03);

        private final int value;

        Function(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The value is taken as an unsigned byte. Null if unknown.
         */
        public static Function fromInteger(int value) {
            int unsigned = value & 0xFF;
            for (Function function : values()) {
                if (function.value == unsigned) {
                    return function;
                }
            }
            return null;
        }
    }

    public static final int PARAMETERS_OFFSET = 35;

    public byte[] requestId;
    public Function function;
    public byte[] parameters;
    private final boolean requiresEncryption;

    public MessageRemoteFunction(MessageHeader header, byte[] requestId, Function function, byte[] parameters, boolean requiresEncryption) {
        this.header = header;
        this.requestId = requestId;
        this.function = function;
        this.parameters = parameters != null ? parameters : new byte[0];
        this.requiresEncryption = requiresEncryption;
    }

    @Override
    public byte[] encoded() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeAll(os, header.encodeHeader(null));
        writeAll(os, requestId);
        os.write(function.getValue());
        writeAll(os, new byte[PARAMETERS_OFFSET - 21]);
        writeAll(os, parameters);
        return os.toByteArray();
    }

    @Override
    public boolean getRequiresEncryption() {
        return requiresEncryption;
    }

    public byte[] getRequestId() {
        return requestId;
    }

    public Function getFunction() {
        return function;
    }

    private static void writeAll(ByteArrayOutputStream os, byte[] bytes) {
        os.write(bytes, 0, bytes.length);
    }
}
