package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Whether the user's driver's licence counts as verified right now.
 */
public enum EnumGraphitiCurrentDriverLicenseVerificationStatus {
    MISSING("missing"),
    EXPIRED("expired"),
    VALID("valid"),
    ABOUT_TO_EXPIRE("about_to_expire");

    private final String value;

    EnumGraphitiCurrentDriverLicenseVerificationStatus(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumGraphitiCurrentDriverLicenseVerificationStatus fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("missing")) return MISSING;
        if (v.equals("expired")) return EXPIRED;
        if (v.equals("valid")) return VALID;
        if (v.equals("about_to_expire")) return ABOUT_TO_EXPIRE;

        Log.w("EnumGraphitiCurrentDriverLicenseVerificationStatus", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
