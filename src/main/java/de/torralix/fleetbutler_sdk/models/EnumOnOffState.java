/*
 * Encodes on/off state as ON, OFF or UNKNOWN, with wire strings "on", "off" and "unknown".
 * fromStringValue serves Jackson, and toString returns the string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumOnOffState {
    ON("on"),
    OFF("off"),
    UNKNOWN("unknown");

    private final String value;

    EnumOnOffState(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumOnOffState fromStringValue(String v) {
        // An input of "ON" or "true" matches nothing here, so it produces a logged warning and
        // null.
        if (v == null) return null;
        if (v.equals("on")) return ON;
        if (v.equals("off")) return OFF;
        if (v.equals("unknown")) return UNKNOWN;

        Log.w("EnumOnOffState", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
