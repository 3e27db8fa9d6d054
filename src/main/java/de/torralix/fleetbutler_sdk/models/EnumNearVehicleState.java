package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumNearVehicleState {
    CONNECTED("connected");

    private final String value;

    EnumNearVehicleState(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumNearVehicleState fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("connected")) return CONNECTED;

        Log.w("EnumNearVehicleState", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
