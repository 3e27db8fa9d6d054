package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumDamageKind {
    OTHER("other");

    private final String value;

    EnumDamageKind(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumDamageKind fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("other")) return OTHER;

        Log.w("EnumDamageKind", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
