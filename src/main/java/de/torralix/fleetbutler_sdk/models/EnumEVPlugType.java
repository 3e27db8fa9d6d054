/*
 * Holds the charging plug types as constants, each carrying its wire string. fromStringValue is
 * Jackson's entry point for decoding, and toString is its inverse.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumEVPlugType {
    SCHUKO("schuko"),
    TYP1("typ1"),
    TYP2("typ2"),
    CCS("ccs"),
    CHADEMO("chademo");

    private final String value;

    EnumEVPlugType(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumEVPlugType fromStringValue(String v) {
        // The checks run in declaration order using exact equals, so " ccs" with a leading space
        // matches nothing and becomes null after the warning is logged.
        if (v == null) return null;
        if (v.equals("schuko")) return SCHUKO;
        if (v.equals("typ1")) return TYP1;
        if (v.equals("typ2")) return TYP2;
        if (v.equals("ccs")) return CCS;
        if (v.equals("chademo")) return CHADEMO;

        Log.w("EnumEVPlugType", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
