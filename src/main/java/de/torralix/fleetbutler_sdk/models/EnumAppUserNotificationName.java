/*
 * Lists the names of app user notifications, each bound to its wire string. fromStringValue serves
 * as Jackson's creator and turns a JSON string into a constant, returning null for anything it
 * doesn't know, and toString returns the wire string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumAppUserNotificationName {
    ACTION_CREATE_BOOKING("action_create_booking"),
    BOOKING_ACTION("booking_action"),
    DRIVERS_LICENSE_VERIFICATION_EXPIRES_SOON("drivers_license_verification_expires_soon"),
    DRIVERS_LICENSE_VERIFICATION_NEEDED("drivers_license_verification_needed"),
    EMAIL_UNCONFIRMED("email_unconfirmed"),
    INCOMPLETE_DRIVERS_LOGS("incomplete_drivers_logs"),
    NO_LICENSE_NUMBER("no_license_number"),
    PAYINS_NOT_CONFIGURED("payins_not_configured");

    /**
     * Snake-case wire string; it differs from the constant name, which is upper case.
     */
    private final String value;

    EnumAppUserNotificationName(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumAppUserNotificationName fromStringValue(String v) {
        // A null JSON value maps to null without a warning.
        if (v == null) return null;
        // The tests are exact and case-sensitive: the constant name "EMAIL_UNCONFIRMED" matches
        // none of them and ends in the warning, while "email_unconfirmed" matches.
        if (v.equals("action_create_booking")) return ACTION_CREATE_BOOKING;
        if (v.equals("booking_action")) return BOOKING_ACTION;
        if (v.equals("drivers_license_verification_expires_soon")) return DRIVERS_LICENSE_VERIFICATION_EXPIRES_SOON;
        if (v.equals("drivers_license_verification_needed")) return DRIVERS_LICENSE_VERIFICATION_NEEDED;
        if (v.equals("email_unconfirmed")) return EMAIL_UNCONFIRMED;
        if (v.equals("incomplete_drivers_logs")) return INCOMPLETE_DRIVERS_LOGS;
        if (v.equals("no_license_number")) return NO_LICENSE_NUMBER;
        if (v.equals("payins_not_configured")) return PAYINS_NOT_CONFIGURED;

        // Unknown names become null with a warning rather than an exception, so a new notification
        // name from the server doesn't fail the enclosing parse.
        Log.w("EnumAppUserNotificationName", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        // Gives the wire string, e.g. "payins_not_configured" for PAYINS_NOT_CONFIGURED.
        return (this.value == null ? "" : this.value);
    }
}
