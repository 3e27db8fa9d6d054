package de.alrilor.devices.ble.omni.packages;

/**
 * Asks for a StatusResponse. No payload.
 */
public class StatusRequest extends BasePackage {

    public StatusRequest(byte connectionKey) {
        super(connectionKey, COMMAND_STATUS_REQUEST, new byte[0]);
    }

}
