/*
 * Maps open/closed state to the strings "open", "closed" and "unknown". Jackson decodes through
 * fromStringValue, and toString yields the stored string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumOpenCloseState {
    OPEN("open"),
    CLOSED("closed"),
    UNKNOWN("unknown");

    private final String value;

    EnumOpenCloseState(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumOpenCloseState fromStringValue(String v) {
        // The check is against "closed", not "close", so "close" is logged and returns null. A
        // null input returns null without logging.
        if (v == null) return null;
        if (v.equals("open")) return OPEN;
        if (v.equals("closed")) return CLOSED;
        if (v.equals("unknown")) return UNKNOWN;

        Log.w("EnumOpenCloseState", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
