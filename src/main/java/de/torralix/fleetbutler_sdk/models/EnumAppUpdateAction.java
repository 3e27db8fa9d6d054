/*
 * Enumerates the app update actions and maps each to its wire string. Jackson calls
 * fromStringValue to turn a JSON string into a constant, and toString gives the string back.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumAppUpdateAction {
    NOTHING("nothing"),
    SUGGEST_UPDATE("suggest_update"),
    FORCE_UPDATE("force_update"),
    OPEN_DIRECTLY("open_directly");

    /**
     * Wire string for the constant, e.g. "suggest_update" for SUGGEST_UPDATE.
     */
    private final String value;

    EnumAppUpdateAction(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumAppUpdateAction fromStringValue(String v) {
        // Matching is exact and case-sensitive, so "Force_Update" falls through to the warning.
        if (v == null) return null;
        if (v.equals("nothing")) return NOTHING;
        if (v.equals("suggest_update")) return SUGGEST_UPDATE;
        if (v.equals("force_update")) return FORCE_UPDATE;
        if (v.equals("open_directly")) return OPEN_DIRECTLY;

        // Logs and returns null instead of throwing, so an unrecognised action leaves the field
        // null while the rest of the object still parses.
        Log.w("EnumAppUpdateAction", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
