package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumDefaultBookingMode {
    PRIVATE("private");

    private final String value;

    EnumDefaultBookingMode(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumDefaultBookingMode fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("private")) return PRIVATE;

        Log.w("EnumDefaultBookingMode", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
