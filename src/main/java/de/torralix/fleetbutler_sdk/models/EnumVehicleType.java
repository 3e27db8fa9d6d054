/*
 * Maps vehicle types to the wire strings "bike", "car", "kickscooter" and "scooter".
 * fromStringValue serves Jackson, and toString returns the string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumVehicleType {
    BIKE("bike"),
    CAR("car"),
    KICKSCOOTER("kickscooter"),
    SCOOTER("scooter");

    private final String value;

    EnumVehicleType(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumVehicleType fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("bike")) return BIKE;
        if (v.equals("car")) return CAR;
        // Because "kickscooter" and "scooter" are tested with exact equals, neither string can
        // match the other constant. A hyphenated "kick-scooter" is logged and returns null.
        if (v.equals("kickscooter")) return KICKSCOOTER;
        if (v.equals("scooter")) return SCOOTER;

        Log.w("EnumVehicleType", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
