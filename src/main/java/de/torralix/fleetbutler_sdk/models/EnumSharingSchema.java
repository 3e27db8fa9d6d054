package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumSharingSchema {
    FREE_FLOATING("free_floating");

    private final String value;

    EnumSharingSchema(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumSharingSchema fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("free_floating")) return FREE_FLOATING;

        Log.w("EnumSharingSchema", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
