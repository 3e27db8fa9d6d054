package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumCarpoolUserRole {
    PENDING_SINGLE_TRIP("pending_single_trip");

    private final String value;

    EnumCarpoolUserRole(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumCarpoolUserRole fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("pending_single_trip")) return PENDING_SINGLE_TRIP;

        Log.w("EnumCarpoolUserRole", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
