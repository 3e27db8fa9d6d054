/*
 * Lists replay reasons, from a generic update through lock or immobilizer changes to a client
 * booking start, each tied to its wire string. fromStringValue decodes for Jackson, and toString
 * returns the text.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumReplayReason {
    GENERIC_UPDATE("generic_update"),
    CENTRAL_LOCK_CHANGED("central_lock_changed"),
    CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED("central_lock_and_immobilizer_changed"),
    CLIENT_BOOKING_STARTED("client_booking_started");

    private final String value;

    EnumReplayReason(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumReplayReason fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("generic_update")) return GENERIC_UPDATE;
        if (v.equals("central_lock_changed")) return CENTRAL_LOCK_CHANGED;
        // Matching is whole-string, so "central_lock_changed" cannot be confused with this longer
        // value, and this value needs its full text to match.
        if (v.equals("central_lock_and_immobilizer_changed")) return CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED;
        if (v.equals("client_booking_started")) return CLIENT_BOOKING_STARTED;

        Log.w("EnumReplayReason", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
