/*
 * Names the penalty reasons, a cancelled booking and a delayed vehicle return, each with its wire
 * string. fromStringValue is Jackson's creator, and toString returns the string it matched.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumPenaltyReason {
    CANCELLED_BOOKING("cancelled_booking"),
    DELAYED_VEHICLE_RETURN("delayed_vehicle_return");

    private final String value;

    EnumPenaltyReason(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumPenaltyReason fromStringValue(String v) {
        // Each comparison is exact, so "delayed_return" or "CANCELLED_BOOKING" is logged under
        // "EnumPenaltyReason" and yields null.
        if (v == null) return null;
        if (v.equals("cancelled_booking")) return CANCELLED_BOOKING;
        if (v.equals("delayed_vehicle_return")) return DELAYED_VEHICLE_RETURN;

        Log.w("EnumPenaltyReason", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
