package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumRfidSlotKind {
    NO_CARD("no_card");

    private final String value;

    EnumRfidSlotKind(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumRfidSlotKind fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("no_card")) return NO_CARD;

        Log.w("EnumRfidSlotKind", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
