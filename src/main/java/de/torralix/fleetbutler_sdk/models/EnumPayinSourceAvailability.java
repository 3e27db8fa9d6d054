package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumPayinSourceAvailability {
    AVAILABLE("available");

    private final String value;

    EnumPayinSourceAvailability(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumPayinSourceAvailability fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("available")) return AVAILABLE;

        Log.w("EnumPayinSourceAvailability", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
