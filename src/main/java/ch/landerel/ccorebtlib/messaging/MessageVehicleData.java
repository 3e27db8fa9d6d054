package ch.landerel.ccorebtlib.messaging;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A request for vehicle data. It names the data groups it wants back and may carry groups of its
 * own (the app's public key, the chip id). The car answers with a
 * {@link MessageVehicleDataResponse} whose memdump holds the requested groups.
 *
 * The message consists of:
 * <ul>
 *     <li>Bytes 0 - 15: Header</li>
 *     <li>Bytes 16 - 19: Request ID</li>
 *     <li>Byte 20: Number n of requested groups</li>
 *     <li>Bytes 21 - 20+n: The requested group ids</li>
 *     <li>Then 2 bytes, big endian: length of the sent groups, followed by the sent groups, each
 *     [group id][length, 2 bytes little endian][payload]</li>
 * </ul>
 */
public class MessageVehicleData extends MessageProtocol {

    public enum DataGroup {
        DASHBOARD(0x01),
        ACCESSORIES_AND_STATES(0x02),
        ACCESSORIES(0x03),
        GPS_DATA(0x04),
        VEHICLE_STATE(0x05),
        VEHICLE_USAGE(0x06),
        PUBLIC_KEY(0x07),
        DEVICE_STATE(0x08),
        CHIP_ID(0x09);

        private final int value;

        DataGroup(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DataGroup fromInteger(int value) {
            int unsigned = value & 0xFF;
            for (DataGroup group : values()) {
                if (group.value == unsigned) {
                    return group;
                }
            }
            return null;
        }
    }

    public byte[] requestId;
    public final List<DataGroup> requestGroups = new ArrayList<>();
    private final ByteArrayOutputStream sendGroups = new ByteArrayOutputStream();

    public MessageVehicleData(MessageHeader header, byte[] requestId) {
        this.header = header;
        this.requestId = requestId;
    }

    /**
     * Asks for one more group; a group already asked for is not added twice.
     */
    public void appendRequestGroup(DataGroup group) {
        if (!requestGroups.contains(group)) {
            requestGroups.add(group);
        }
    }

    /**
     * Appends a complete group, as made by the GroupPayloadGenerator.
     */
    public void appendSendGroup(byte[] payload) {
        writeAll(sendGroups, payload);
    }

    /**
     * Encodes a group for {@link #appendSendGroup(byte[])}.
     */
    public static byte[] group(DataGroup group, byte[] payload) {
        byte[] result = new byte[3 + payload.length];
        result[0] = (byte) group.getValue();
        result[1] = (byte) (payload.length & 0xFF);
        result[2] = (byte) ((payload.length >>> 8) & 0xFF);
        System.arraycopy(payload, 0, result, 3, payload.length);
        return result;
    }

    @Override
    public byte[] encoded() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeAll(os, header.encodeHeader(null));
        writeAll(os, requestId);
        os.write(requestGroups.size());
        for (DataGroup group : requestGroups) {
            os.write(group.getValue());
        }
        byte[] send = sendGroups.toByteArray();
        os.write((send.length >>> 8) & 0xFF);
        os.write(send.length & 0xFF);
        writeAll(os, send);
        return os.toByteArray();
    }

    public byte[] getRequestId() {
        return requestId;
    }

    public List<DataGroup> getRequestGroups() {
        return requestGroups;
    }

    private static void writeAll(ByteArrayOutputStream os, byte[] bytes) {
        os.write(bytes, 0, bytes.length);
    }
}
