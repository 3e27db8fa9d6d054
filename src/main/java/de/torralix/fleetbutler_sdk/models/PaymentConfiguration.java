/*
 * Holds the single href string of a JSON payment configuration, and rebuilds it from JSON text or
 * from an Android Parcel that carries the object as one JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentConfiguration extends BaseModel {
    @JsonProperty("href")
    public String href;

    public PaymentConfiguration() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        PaymentConfiguration other = (PaymentConfiguration) o;
        // Two instances are equal when both hrefs are null or the strings match exactly; no URL
        // normalisation happens, so a trailing slash makes them differ.
        return ((this.href == null && other.href == null) || (this.href != null && this.href.equals(other.href)));
    }

    public static PaymentConfiguration fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Malformed JSON throws an IOException here, and the method returns null instead.
            return getObjectMapper().readValue(json, PaymentConfiguration.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PaymentConfiguration> CREATOR = new Parcelable.Creator<PaymentConfiguration>() {
        @Override
        public PaymentConfiguration createFromParcel(Parcel in) {
            // The parcel must hold the JSON text as its next string.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public PaymentConfiguration[] newArray(int size) {
            return new PaymentConfiguration[size];
        }
    };
}
