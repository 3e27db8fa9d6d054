package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumInsuranceKind {
    FULLY_COMPREHENSIVE("fully_comprehensive");

    private final String value;

    EnumInsuranceKind(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumInsuranceKind fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("fully_comprehensive")) return FULLY_COMPREHENSIVE;

        Log.w("EnumInsuranceKind", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
