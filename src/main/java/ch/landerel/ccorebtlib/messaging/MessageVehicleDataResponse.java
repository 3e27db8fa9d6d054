package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Contains the response data of a vehicle data request
 *
 * The message consists of:
 *
 * <ul>
 *     <li>Bytes 0 - 15: Sender header: The header of the message.</li>
 *     <li>Bytes 16 - 19: Request ID.</li>
 *     <li>Bytes 20 - 23: Length of the response, must have the same number of response
 *     bytes.</li>
 *     <li>Bytes 24 onwards: Response payload. The actual vehicle data.</li>
 * </ul>
 *
 */
public class MessageVehicleDataResponse extends MessageProtocolDecodable {

    public byte[] requestId;
    public byte[] vehicleData;

    public MessageVehicleDataResponse(byte[] raw) {
        super(raw);
        Logger logger = Logger.Companion.getDefault();
        // At least 25 bytes are required, so a 24-byte message with a zero length is rejected.
        if (raw.length < 25) {
            if (logger != null) {
                logger.error("MessageVehicleDataResponse", "raw data too short for a vehicle data response");
            }
            return;
        }
        this.requestId = Arrays.copyOfRange(raw, 16, 20);

        int lengthOfVehicleData = ByteBuffer.wrap(Arrays.copyOfRange(raw, 20, 24)).getInt();

        // The length is a signed big-endian int. A set top bit reads as negative and is rejected.
        if (lengthOfVehicleData < 0) {
            if (logger != null) {
                logger.error("MessageVehicleDataResponse", "invalid specified payload length of " + lengthOfVehicleData);
            }
            return;
        }

        // Comparing raw.length - 24 avoids overflow of 24 + length. Bytes past the declared length
        // are dropped, e.g. 30 bytes with length 4 keep bytes 24-27.
        if (raw.length - 24 < lengthOfVehicleData) {
            if (logger != null) {
                logger.error("MessageVehicleDataResponse", "payload is too short, " +
                        "does not match the specified length of " + lengthOfVehicleData);
            }
            return;
        }
        byte[] rawData = Arrays.copyOfRange(raw, 24, 24 + lengthOfVehicleData);
        this.vehicleData = new byte[lengthOfVehicleData];

        for (int i=0; i<vehicleData.length; i++) {
            this.vehicleData[i] = rawData[i];
        }
    }

    /**
     * Returns an empty array; this type is not encoded.
     */
    @Override
    public byte[] encoded() {
        return new byte[0];
    }

    /**
     * Get the request ID of the response
     * @return Byte array
     */
    public byte[] getRequestId() {
        return requestId;
    }

    /**
     * Get the vehicle data from the response
     * @return Byte array
     */
    public byte[] getVehicleData() {
        return vehicleData;
    }

}
