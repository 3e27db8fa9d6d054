/*
 * Booking states with their snake-case wire strings. Jackson uses fromStringValue to map JSON text
 * to a constant, logging a warning and returning null for anything unknown, and toString returns
 * the wire string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumBookingState {
    NOT_YET_STARTED("not_yet_started"),
    RUNNING("running"),
    DELAYED("delayed"),
    FINISHED("finished"),
    CANCELLED("cancelled"),
    EXPIRED("expired"),
    NEEDS_APPROVAL("needs_approval");

    private final String value;

    EnumBookingState(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumBookingState fromStringValue(String v) {
        // A null value maps to null without a log entry.
        if (v == null) return null;
        if (v.equals("not_yet_started")) return NOT_YET_STARTED;
        if (v.equals("running")) return RUNNING;
        if (v.equals("delayed")) return DELAYED;
        if (v.equals("finished")) return FINISHED;
        // Only the exact spelling "cancelled" matches; "canceled" or "CANCELLED" falls through to
        // the warning and gives null.
        if (v.equals("cancelled")) return CANCELLED;
        if (v.equals("expired")) return EXPIRED;
        if (v.equals("needs_approval")) return NEEDS_APPROVAL;

        // Returning null instead of throwing keeps an unknown state from failing the parse of the
        // object that contains it.
        Log.w("EnumBookingState", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        // Returns the wire string, e.g. "needs_approval" for NEEDS_APPROVAL.
        return (this.value == null ? "" : this.value);
    }
}
