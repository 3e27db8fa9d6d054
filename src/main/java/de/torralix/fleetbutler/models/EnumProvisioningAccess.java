package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Whether a car is provisioned for private or for commercial bookings.
 */
public enum EnumProvisioningAccess {
    ENABLED("enabled"),
    DISABLED("disabled");

    private final String value;

    EnumProvisioningAccess(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumProvisioningAccess fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("enabled")) return ENABLED;
        if (v.equals("disabled")) return DISABLED;

        Log.w("EnumProvisioningAccess", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
