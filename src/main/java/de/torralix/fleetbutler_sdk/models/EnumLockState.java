/*
 * Represents a lock state as LOCKED, UNLOCKED or UNKNOWN, each tied to a lowercase wire string.
 * toString returns that string, and fromStringValue, Jackson's creator, reads it back.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumLockState {
    LOCKED("locked"),
    UNLOCKED("unlocked"),
    UNKNOWN("unknown");

    private final String value;

    EnumLockState(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumLockState fromStringValue(String v) {
        // Keep the UNKNOWN constant, decoded from "unknown", apart from a null result, which means
        // the input was null or unmatched.
        if (v == null) return null;
        if (v.equals("locked")) return LOCKED;
        if (v.equals("unlocked")) return UNLOCKED;
        if (v.equals("unknown")) return UNKNOWN;

        Log.w("EnumLockState", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
