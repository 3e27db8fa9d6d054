/*
 * Pairs each carpool direction constant with its lowercase wire string. Jackson builds constants
 * through fromStringValue, and toString gives the same string back.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumCarpoolDirection {
    TO_WORK_TRIP("to_work_trip"),
    RETURN_TRIP("return_trip");

    private final String value;

    EnumCarpoolDirection(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumCarpoolDirection fromStringValue(String v) {
        // A null input returns null without logging. The checks below are exact and
        // case-sensitive, so "Return_Trip" is logged and yields null.
        if (v == null) return null;
        if (v.equals("to_work_trip")) return TO_WORK_TRIP;
        if (v.equals("return_trip")) return RETURN_TRIP;

        Log.w("EnumCarpoolDirection", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
