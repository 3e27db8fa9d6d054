package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Converter;
import ch.landerel.ccorebtlib.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Header of all messages. The header consists of:
 * <ul>
 *     <li>16 Bytes</li>
 *     <li>Byte 0: Message type</li>
 *     <li>Byte 1-2: Reserved</li>
 *     <li>Bytes 3-4: Index, big endian</li>
 *     <li>Bytes 5-6: organisationId, lowest 15 bits, decimal number as String</li>
 *     <li>Bytes 7-8: Reserved</li>
 *     <li>Bytes 9-11: vehicleId, lowest 20 bits, decimal number as String</li>
 *     <li>Bytes 12-15: Last 4 bytes of the additional data if it is 32 bytes long, otherwise zero</li>
 * </ul>
 */
public class MessageHeader extends MessageProtocol {

    public static final int LENGTH = 16;
    public MessageType protocolType;
    public int index;
    public String organisationId;
    public String vehicleId;

    public MessageHeader(MessageType protocolType, int index, String organisationId, String vehicleId) {
        this.protocolType = protocolType;
        this.index = index;
        this.organisationId = organisationId;
        this.vehicleId = vehicleId;
    }

    public MessageHeader(byte[] raw) {
        Logger logger = Logger.Companion.getDefault();
        if (raw.length < 1) {
            if (logger != null) {
                logger.error("MessageHeader", "Raw data is too short.");
            }
            return;
        }
        MessageType msgType = MessageType.fromInteger(raw[0] & 0xFF);
        this.protocolType = msgType;
        // protocolType is set first, so the early returns below still leave the type readable.
        if(this.protocolType == MessageType.DATA_TRANSFER)
        {
            //Data transfer messages carry no header, only the type is used.
            //The fields get default values so they are never null.
            if (logger != null) {
                logger.debug("MessageHeader", "Invalid message header for type " + this.protocolType + ". Init with default values.");
            }
            this.index = 0;
            this.organisationId = "";
            this.vehicleId = "";
            return;
        }

        // Needs at least 16 bytes. A shorter array leaves index 0 and both ids null.
        if (raw.length < LENGTH) {
            if (logger != null) {
                logger.error("MessageHeader", "Raw data has too less bytes to be a message header.");
            }
            return;
        }
        // Types outside newProtocolTypes keep only protocolType.
        if (!MessageDecoder.newProtocolTypes().contains(this.protocolType)) {
            return;
        }

        // getShort is signed big-endian, so bytes 0xFF 0xFF give -1, not 65535.
        int index = ByteBuffer.wrap(raw, 3, 2).getShort();

        // Highest bit of byte 5 is cleared
        byte[] orgByteArray = new byte[] {
                0,
                0,
                (byte)(raw[5] & 0x7F),
                raw[6]
        };
        // Gives 0..32767; bytes 0x81 0x02 read as 0x0102 = 258.
        int organisationId = ByteBuffer.wrap(orgByteArray).getInt();

        byte[] vehicleByteArray = new byte[] {
                0,
                // Upper half of byte 9 is cleared
                (byte)(raw[9] & 0x0F),
                raw[10],
                raw[11]
        };
        // Gives 0..1048575; bytes 0xF1 0x00 0x05 read as 0x010005 = 65541.
        int vehicleId = ByteBuffer.wrap(vehicleByteArray).getInt();

        this.index = index;
        this.organisationId = "" + organisationId;
        this.vehicleId = "" + vehicleId;
    }

    @Override
    public byte[] encoded() {
        return this.encodeHeader(null);
    }

    /**
     * Always writes 16 bytes. Only the low 16 bits of index are written, e.g. 65537 goes out as 1.
     * Both ids must be decimal strings; parseInt throws NumberFormatException, which the
     * IOException catch does not handle.
     */
    public byte[] encodeHeader(byte[] additionalData) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(os);

        try {
            // Byte 0, Message type
            ds.writeByte(this.protocolType.getValue());

            // Byte 1-2, reserved
            ds.write(new byte[] { (byte)0x00, (byte)0x00 });

            // Byte 3-4, index, split in two for transmission
            ds.write(new byte[] {
                    (byte) ((this.index >>> 8) & 0xFF),
                    (byte) (this.index & 0xFF)
            });

            // Byte 5-6, organisation ID, highest bit cleared
            int cardId = Integer.parseInt(this.organisationId);
            byte[] cardIdArray = Converter.intToBytes(cardId);
            ds.writeByte(cardIdArray[2] & (byte)0x7F);
            ds.writeByte(cardIdArray[3]);

            // Byte 7-8, reserved
            ds.write(new byte[] { (byte)0x00, (byte)0x00 });

            // Byte 9-11, vehicle ID, upper half of byte 9 cleared
            int vehicleId = Integer.parseInt(this.vehicleId);
            byte[] vehicleIdArray = Converter.intToBytes(vehicleId);
            ds.writeByte(vehicleIdArray[1] & (byte)0x0F);
            ds.writeByte(vehicleIdArray[2]);
            ds.writeByte(vehicleIdArray[3]);

            // Byte 12-15, last 4 bytes of additionalData or 4 bytes of zero
            if (additionalData != null && additionalData.length == 32) {
                byte[] last4Bytes = new byte[4];
                System.arraycopy(additionalData, 28, last4Bytes, 0, 4);
                ds.write(last4Bytes);
            } else {
                ds.write(new byte[] { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 });
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return os.toByteArray();
    }

    public int getIndex() {
        return index;
    }

    public String getOrganisationId() {
        return organisationId;
    }

    public MessageType getProtocolType() {
        return protocolType;
    }

    public String getVehicleId() {
        return vehicleId;
    }
}
