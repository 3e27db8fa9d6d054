/*
 * Holds the two strings read from the JSON keys lock_identifier and lock_secret_key, and rebuilds
 * them from JSON text or from an Android Parcel that carries the object as one JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoveloData extends BaseModel {
    @JsonProperty("lock_identifier")
    public String lockIdentifier;

    @JsonProperty("lock_secret_key")
    public String lockSecretKey;

    public MoveloData() {}

    @Override
    public boolean equals(Object o) {
        // Comparing runtime classes rather than using instanceof means a subclass instance never
        // equals this one, so equals stays symmetric.
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        MoveloData other = (MoveloData) o;
        return ((this.lockIdentifier == null && other.lockIdentifier == null) || (this.lockIdentifier != null && this.lockIdentifier.equals(other.lockIdentifier))) &&
                ((this.lockSecretKey == null && other.lockSecretKey == null) || (this.lockSecretKey != null && this.lockSecretKey.equals(other.lockSecretKey)));
    }

    public static MoveloData fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Keys absent from the JSON leave the matching field null, and any IOException, such
            // as one from malformed text, yields null instead of propagating.
            return getObjectMapper().readValue(json, MoveloData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<MoveloData> CREATOR = new Parcelable.Creator<MoveloData>() {
        @Override
        public MoveloData createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string in the parcel gives a null object without calling fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public MoveloData[] newArray(int size) {
            return new MoveloData[size];
        }
    };
}
