package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumOperatingSystem {
    ANDROID("android");

    private final String value;

    EnumOperatingSystem(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumOperatingSystem fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("android")) return ANDROID;

        Log.w("EnumOperatingSystem", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
