/*
 * Maps the car snapshot event strings used in JSON to enum constants and back: Jackson's creator
 * method turns a string into a constant, and toString returns that same string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumCarSnapshotEvent {
    BOOKING_STARTED("booking_started"),
    BOOKING_FINISHED("booking_finished"),
    SNAPSHOT("snapshot"),
    OTHER("other"),
    REPLAY("replay"),
    REPLAY_USER_CONTENT("replay_user_content");
    /**
     * The wire string each constant stands for.
     */
    private final String value;

    EnumCarSnapshotEvent(String v) {
        value = v;
    }

    @JsonCreator
    protected static EnumCarSnapshotEvent fromStringValue(String v) {
        // Matching is exact and case-sensitive; an unknown string such as "Replay" logs a warning
        // and yields null instead of throwing.
        if (v == null) return null;
        String s = String.valueOf(v);
        if (s.equals("booking_started")) return BOOKING_STARTED;
        if (s.equals("booking_finished")) return BOOKING_FINISHED;
        if (s.equals("snapshot")) return SNAPSHOT;
        if (s.equals("other")) return OTHER;
        if (s.equals("replay")) return REPLAY;
        if (s.equals("replay_user_content")) return REPLAY_USER_CONTENT;

        Log.w("EnumCarSnapshotEvent", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
