package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Logger;

import java.util.Arrays;

/**
 * The car's answer to a start file transfer request.
 *
 * <ul>
 *     <li>Bytes 0 - 15: Header</li>
 *     <li>Bytes 16 - 19: Request ID</li>
 *     <li>Byte 20: Number of files that follow</li>
 *     <li>Byte 21: Status, 0 = OK</li>
 * </ul>
 */
public class StartFileTransferResponse extends MessageProtocolDecodable {

    public byte[] requestId;
    public int numberOfFiles;
    public int status = -1;

    public StartFileTransferResponse(byte[] raw) {
        super(raw);
        if (raw.length < 22) {
            Logger logger = Logger.Companion.getDefault();
            if (logger != null) {
                logger.error("StartFileTransferResponse", "raw data too short for a start file transfer response");
            }
            return;
        }
        this.requestId = Arrays.copyOfRange(raw, 16, 20);
        this.numberOfFiles = raw[20] & 0xFF;
        this.status = raw[21] & 0xFF;
    }

    /**
     * A start file transfer request: the header and a request id.
     */
    public static byte[] request(MessageHeader header, byte[] requestId) {
        byte[] head = header.encodeHeader(null);
        byte[] result = Arrays.copyOf(head, head.length + requestId.length);
        System.arraycopy(requestId, 0, result, head.length, requestId.length);
        return result;
    }

    @Override
    public byte[] encoded() {
        return new byte[0];
    }

    public byte[] getRequestId() {
        return requestId;
    }

    public int getNumberOfFiles() {
        return numberOfFiles;
    }

    public int getStatus() {
        return status;
    }
}
