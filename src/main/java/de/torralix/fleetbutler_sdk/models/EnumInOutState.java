/*
 * Decodes and encodes the in/out state as "in", "out" or "unknown". fromStringValue serves
 * Jackson, and toString returns the stored text.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumInOutState {
    IN("in"),
    OUT("out"),
    UNKNOWN("unknown");

    private final String value;

    EnumInOutState(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumInOutState fromStringValue(String v) {
        // UNKNOWN is a real constant, reached only by the literal "unknown". Any other unmatched
        // text gives null instead.
        if (v == null) return null;
        if (v.equals("in")) return IN;
        if (v.equals("out")) return OUT;
        if (v.equals("unknown")) return UNKNOWN;

        Log.w("EnumInOutState", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
