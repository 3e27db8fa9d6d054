/*
 * Lists the error reasons the models decode, each stored with its snake_case wire string.
 * fromStringValue, marked as Jackson's creator, turns a string into a constant or null. toString
 * returns the same string, so CONFIRMATION_ERROR.toString() yields "confirmation_error", and that
 * text decodes back to CONFIRMATION_ERROR.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumErrorReason {
    AUTHORIZATION_FAILED("authorization_failed"),
    CONFIRMATION_ERROR("confirmation_error"),
    HAS_NOT_COMPLETE_PROFILE("has_not_complete_profile"),
    HAS_NOT_DRIVER_CUSTOMER_DATA("has_not_driver_customer_data"),
    HAS_NOT_DRIVER_PAYMENT_DATA("has_not_driver_payment_data"),
    HAS_NOT_VALID_LICENSE("has_not_valid_license"),
    MUST_BE_DRIVER("must_be_driver");

    private final String value;

    EnumErrorReason(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumErrorReason fromStringValue(String v) {
        // Callers must read null as "reason not recognised". Null comes back for a null input, and
        // also for any string outside the seven listed, after a warning under the tag
        // "EnumErrorReason".
        if (v == null) return null;
        if (v.equals("authorization_failed")) return AUTHORIZATION_FAILED;
        if (v.equals("confirmation_error")) return CONFIRMATION_ERROR;
        if (v.equals("has_not_complete_profile")) return HAS_NOT_COMPLETE_PROFILE;
        if (v.equals("has_not_driver_customer_data")) return HAS_NOT_DRIVER_CUSTOMER_DATA;
        if (v.equals("has_not_driver_payment_data")) return HAS_NOT_DRIVER_PAYMENT_DATA;
        if (v.equals("has_not_valid_license")) return HAS_NOT_VALID_LICENSE;
        if (v.equals("must_be_driver")) return MUST_BE_DRIVER;

        Log.w("EnumErrorReason", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
