/*
 * Maps location kinds to and from "last_known" and "expected_pickup". Location declares its kind
 * field with this type, so its decoding rules apply there.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumLocationKind {
    LAST_KNOWN("last_known"),
    EXPECTED_PICKUP("expected_pickup");

    private final String value;

    EnumLocationKind(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumLocationKind fromStringValue(String v) {
        // Null returns null silently. An upper-case "LAST_KNOWN" does not match, so it is logged
        // before null is returned.
        if (v == null) return null;
        if (v.equals("last_known")) return LAST_KNOWN;
        if (v.equals("expected_pickup")) return EXPECTED_PICKUP;

        Log.w("EnumLocationKind", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
