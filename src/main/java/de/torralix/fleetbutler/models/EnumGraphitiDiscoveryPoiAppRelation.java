package de.torralix.fleetbutler.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Whether a discovery POI is offered in this app (NATIVE) or by another provider.
 */
public enum EnumGraphitiDiscoveryPoiAppRelation {
    NATIVE("native"),
    EXTERNAL("external");

    private final String value;

    EnumGraphitiDiscoveryPoiAppRelation(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumGraphitiDiscoveryPoiAppRelation fromStringValue(String v) {
        if (v == null) return null;
        if (v.equals("native")) return NATIVE;
        if (v.equals("external")) return EXTERNAL;

        Log.w("EnumGraphitiDiscoveryPoiAppRelation", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
