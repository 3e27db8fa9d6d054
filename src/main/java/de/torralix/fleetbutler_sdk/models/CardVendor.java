/*
 * Model with no fields: parsing keeps no data, and equals treats any two instances as equal. It
 * can still be created from JSON or a parcel, with null returned on failure.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * With no declared properties, every key in the incoming object is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardVendor extends BaseModel {
    public CardVendor() {}

    @Override
    public boolean equals(Object o) {
        // Any non-null object of exactly this class is equal, since there is no state to compare.
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        return true;
    }

    /**
     * A JSON object with any keys yields an empty instance; a null argument or unreadable text
     * yields null.
     */
    public static CardVendor fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, CardVendor.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CardVendor> CREATOR = new Parcelable.Creator<CardVendor>() {
        @Override
        public CardVendor createFromParcel(Parcel in) {
            // A null parcel string gives a null element rather than an empty instance.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public CardVendor[] newArray(int size) {
            return new CardVendor[size];
        }
    };
}
