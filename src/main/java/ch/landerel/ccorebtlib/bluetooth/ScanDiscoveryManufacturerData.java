/*
 * Parses the manufacturer-specific bytes of a Bluetooth advertisement into flags, serial number,
 * vehicle id, organisation id, version and an optional trailing name. All parsing happens in the
 * constructor, which rejects arrays shorter than 13 or longer than 31 bytes with
 * IllegalArgumentException. The getters then only return the stored fields.
 */
package ch.landerel.ccorebtlib.bluetooth;

import ch.landerel.ccorebtlib.utils.Converter;
import ch.landerel.ccorebtlib.utils.Logger;

import java.util.Arrays;

/**
 * Contains the manufacturer data of a Bluetooth discovery / advertisement packet
 */
public class ScanDiscoveryManufacturerData {

    public int version;
    public int flags;
    public int serialNumber;
    public int vehicleId;
    public int organisationId;
    public String additionalName;

    public ScanDiscoveryManufacturerData(byte[] values) throws IllegalArgumentException {
        Logger logger = Logger.Companion.getDefault();
        //Bytes
        //0..1 Header ID
        //2 Flags
        //3..5 Serial
        //6..9 Vehicle ID
        //10..11 Organisation
        //12 Version
        // > Optional: Text

        if (values.length < (2 + 1 + 3 + 4 + 2 + 1)) {
            // The fixed part sums to 13 bytes (2+1+3+4+2+1), so a 12-byte array is rejected here,
            // while a 13-byte one is accepted and carries no name.
            logger.error("ManufacturerData", "Manufacturer data should have at least " + (2 + 1 + 3 + 4 + 2 + 1) + " bytes, has " + values.length + " bytes.");
            throw new IllegalArgumentException("Manufacturer data is too short.");
        } else if (values.length > 31) {
            // 31 bytes is the inclusive upper bound, so a 32-byte array is rejected.
            logger.error("ManufacturerData", "Manufacturer data should have less then or equal " + 31 + " bytes, has " + values.length + " bytes.");
            throw new IllegalArgumentException("Manufacturer data is too long.");
        }

        // Masking with 0xff reads the flags byte unsigned, so 0x80 becomes 128 rather than -128.
        this.flags = (values[2] & 0xff);
        // A flags value above 1 is only logged; parsing continues and the value is kept.
        if (this.flags > 1) {
            logger.error("ManufacturerData", "Manufacturer data has unknown flags " + this.flags);
        }
        // copyOfRange end indices are exclusive, so (3, 6) takes bytes 3 to 5 and (6, 10) takes
        // bytes 6 to 9, matching the layout listed above.
        byte[] byteHeader = Arrays.copyOfRange(values, 0, 2);
        byte[] byteSerial = Arrays.copyOfRange(values, 3, 6);
        byte[] byteVehicleId = Arrays.copyOfRange(values, 6, 10);
        byte[] byteOrganisation = Arrays.copyOfRange(values, 10, 12);
        byte[] byteVersion = Arrays.copyOfRange(values, 12, 13);
        byte[] byteAdditionalName = null;
        // Anything after byte 12 is the name; a 20-byte array, for example, yields 7 name bytes at
        // indices 13 to 19.
        if (values.length > (2 + 1 + 3 + 4 + 2 + 1)) {
            byteAdditionalName = Arrays.copyOfRange(values, (2 + 1 + 3 + 4 + 2 + 1), values.length);
        }

        Converter.bytesToShort(byteHeader);
        this.serialNumber = Converter.bytesToInt(byteSerial);
        this.vehicleId = Converter.bytesToInt(byteVehicleId);
        this.organisationId = Converter.bytesToInt(byteOrganisation);
        this.version = Converter.bytesToShort(byteVersion);
        if (byteAdditionalName != null) {
            // new String(byte[]) decodes with the platform default charset; without trailing bytes
            // the name becomes the empty string rather than null.
            this.additionalName = new String(byteAdditionalName);
        } else {
            this.additionalName = "";
        }
    }

    public String getAdditionalName() {
        return this.additionalName;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getOrganisationId() {
        return this.organisationId;
    }

    public int getSerialNumber() {
        return this.serialNumber;
    }

    public int getVehicleId() {
        return this.vehicleId;
    }

    public int getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        return "ManufacturerData v" + this.version + ": serialNo " + this.serialNumber + ", vehicleId " + this.vehicleId + ", organisationId " + this.organisationId + ", flags " + this.flags;
    }
}
