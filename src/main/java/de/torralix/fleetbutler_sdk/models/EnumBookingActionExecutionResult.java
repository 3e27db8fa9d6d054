/*
 * Two-valued result of a booking action, bound to its wire strings "succeeded" and "failed".
 * fromStringValue is the JSON creator, and toString returns the wire string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumBookingActionExecutionResult {
    SUCCEEDED("succeeded"),
    FAILED("failed");

    private final String value;

    EnumBookingActionExecutionResult(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumBookingActionExecutionResult fromStringValue(String v) {
        // Null passes through as null.
        if (v == null) return null;
        if (v.equals("succeeded")) return SUCCEEDED;
        if (v.equals("failed")) return FAILED;

        // Any other text, such as "success", is logged and mapped to null instead of throwing.
        Log.w("EnumBookingActionExecutionResult", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
