package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumTeamSearchSort {
    DISTANCE("distance"),
    NAME("name");

    private final String value;

    EnumTeamSearchSort(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumTeamSearchSort fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("distance")) return DISTANCE;
        if (v.equals("name")) return NAME;

        Log.w("EnumTeamSearchSort", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
