package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Outcome of the user's latest driver's licence verification attempt.
 */
public enum EnumGraphitiLatestDriverLicenseVerificationStatus {
    APPROVED("approved"),
    DECLINED("declined"),
    WAITING_EXTERNAL("waiting_external");

    private final String value;

    EnumGraphitiLatestDriverLicenseVerificationStatus(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumGraphitiLatestDriverLicenseVerificationStatus fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("approved")) return APPROVED;
        if (v.equals("declined")) return DECLINED;
        if (v.equals("waiting_external")) return WAITING_EXTERNAL;

        Log.w("EnumGraphitiLatestDriverLicenseVerificationStatus", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
