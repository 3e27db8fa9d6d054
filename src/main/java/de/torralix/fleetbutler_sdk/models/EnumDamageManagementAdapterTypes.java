/*
 * Maps the damage management adapter type strings from JSON to enum constants, with toString
 * giving the wire string back.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumDamageManagementAdapterTypes {
    NONE("none"),
    DAMAGE_LIST("damage_list"),
    DAMAGE_PROTOCOL("damage_protocol"),
    EXTERNAL_WEBVIEW("external_webview");
    private final String value;

    EnumDamageManagementAdapterTypes(String v) {
        value = v;
    }

    /**
     * Jackson uses this to deserialize; matching is exact and case-sensitive, and anything outside
     * the four strings, e.g. "None", logs a warning and becomes null.
     */
    @JsonCreator
    protected static EnumDamageManagementAdapterTypes fromStringValue(String v) {
        if (v == null) return null;
        String s = String.valueOf(v);
        if (s.equals("none")) return NONE;
        if (s.equals("damage_list")) return DAMAGE_LIST;
        if (s.equals("damage_protocol")) return DAMAGE_PROTOCOL;
        if (s.equals("external_webview")) return EXTERNAL_WEBVIEW;

        Log.w("EnumDamageManagementAdapterTypes", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
