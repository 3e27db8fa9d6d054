package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumSelfRegistrationValue {
    ;

    private final String value;

    EnumSelfRegistrationValue(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumSelfRegistrationValue fromStringValue(String v) {
        if (v == null) return null;

        Log.w("EnumSelfRegistrationValue", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
