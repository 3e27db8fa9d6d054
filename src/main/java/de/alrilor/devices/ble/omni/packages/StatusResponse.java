/*
 * The lock's reply to a StatusRequest; fromWire guarantees at least three payload bytes, which is
 * exactly what both getters read.
 */
package de.alrilor.devices.ble.omni.packages;

/**
 * Payload: [0] 1 if unlocked, 0 if locked; [1..2] the battery voltage in millivolts.
 */
public class StatusResponse extends BasePackage {

    StatusResponse(byte key, byte[] payload) {
        super(key, COMMAND_STATUS_RESPONSE, payload);
    }

    public boolean isUnlocked() {
        return getPayload()[0] == 1;
    }

    public float getBatteryVoltage() {
        // Unsigned big-endian 16 bits: 0x0F 0xA0 gives 4000 mV, returned as 4.0 volts.
        int millivolts = ((getPayload()[1] & 0xFF) << 8) | (getPayload()[2] & 0xFF);
        return millivolts / 1000f;
    }

    @Override
    public String toString() {
        return "StatusResponse{unlocked=" + isUnlocked() + ", batteryVoltage=" + getBatteryVoltage() + "}";
    }

}
