/*
 * Model for a JSON object with no meaningful fields: parsing ignores every key and equals holds
 * for any two instances. It is built through fromJSON or the parcel CREATOR, with null returned on
 * a null or unreadable input.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * No properties are declared, so every key present is discarded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmptyHash extends BaseModel {
    public EmptyHash() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        // No fields means any non-null instance of exactly this class is equal.
        return true;
    }

    /**
     * Input such as {} or {"k":"v"} yields an empty instance; malformed text yields null.
     */
    public static EmptyHash fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, EmptyHash.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<EmptyHash> CREATOR = new Parcelable.Creator<EmptyHash>() {
        @Override
        public EmptyHash createFromParcel(Parcel in) {
            // A null string read from the parcel gives null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public EmptyHash[] newArray(int size) {
            return new EmptyHash[size];
        }
    };
}
