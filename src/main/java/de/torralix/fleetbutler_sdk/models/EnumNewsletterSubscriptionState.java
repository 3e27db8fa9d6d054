/*
 * Holds newsletter subscription states, including the intermediate CONFIRMATION_REQUESTED, each
 * paired with its wire string. fromStringValue converts incoming text for Jackson, and toString
 * gives the text back, e.g. SUBSCRIBED becomes "subscribed".
 */
package de.torralix.fleetbutler_sdk.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumNewsletterSubscriptionState {
    SUBSCRIBED("subscribed"),
    UNSUBSCRIBED("unsubscribed"),
    CONFIRMATION_REQUESTED("confirmation_requested");

    private final String value;

    EnumNewsletterSubscriptionState(String v) {
        value = v;
    }

    /**
     * Maps a wire string to its constant; an unknown value is logged and becomes null.
     */
    @JsonCreator
    protected static EnumNewsletterSubscriptionState fromStringValue(String v) {
        // Exact equals means "unsubscribed" never matches SUBSCRIBED, even though it ends in
        // "subscribed". Unmatched text is logged and returns null.
        if (v == null) return null;
        if (v.equals("subscribed")) return SUBSCRIBED;
        if (v.equals("unsubscribed")) return UNSUBSCRIBED;
        if (v.equals("confirmation_requested")) return CONFIRMATION_REQUESTED;

        Log.w("EnumNewsletterSubscriptionState", "Invalid enum value \"" + v + "\"");
        return null;
    }

    @Override
    public String toString() {
        return (this.value == null ? "" : this.value);
    }
}
