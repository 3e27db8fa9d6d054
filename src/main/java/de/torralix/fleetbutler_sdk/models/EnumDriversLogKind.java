/*
 * Maps drivers' log kinds to and from "official", "personal" and "drive_home". fromStringValue is
 * the Jackson creator used for decoding, and toString returns the stored string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumDriversLogKind {
    OFFICIAL("official"),
    PERSONAL("personal"),
    DRIVE_HOME("drive_home");

    private final String value;

    EnumDriversLogKind(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumDriversLogKind fromStringValue(String v) {
        // Null returns early with no warning. Any other unmatched text, including a differently
        // cased "Official", falls through to the warning below.
        if (v == null) return null;
        if (v.equals("official")) return OFFICIAL;
        if (v.equals("personal")) return PERSONAL;
        if (v.equals("drive_home")) return DRIVE_HOME;

        Log.w("EnumDriversLogKind", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
