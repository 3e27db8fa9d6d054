/*
 * Maps a JSON object with the keys name, message and actual_value onto three strings, and rebuilds
 * instances from JSON text or from an Android Parcel. The Parcel path reads one string and hands
 * it to fromJSON, so a parcel must hold the whole object as JSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MissingReturnRequirement extends BaseModel {
    @JsonProperty("name")
    public String name;

    @JsonProperty("message")
    public String message;

    @JsonProperty("actual_value")
    public String actualValue;

    public MissingReturnRequirement() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        MissingReturnRequirement other = (MissingReturnRequirement) o;
        // Fields match when both are null or both are equal strings, so a missing actual_value
        // never equals an empty one.
        return ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name))) &&
                ((this.message == null && other.message == null) || (this.message != null && this.message.equals(other.message))) &&
                ((this.actualValue == null && other.actualValue == null) || (this.actualValue != null && this.actualValue.equals(other.actualValue)));
    }

    /**
     * Returns null for null input and for any IOException from parsing, so a null result does not
     * say which of the two happened; unknown keys are skipped because of the class annotation.
     */
    public static MissingReturnRequirement fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, MissingReturnRequirement.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<MissingReturnRequirement> CREATOR = new Parcelable.Creator<MissingReturnRequirement>() {
        @Override
        public MissingReturnRequirement createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public MissingReturnRequirement[] newArray(int size) {
            return new MissingReturnRequirement[size];
        }
    };
}
