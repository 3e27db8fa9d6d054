/*
 * Holds the strings read from the JSON keys mac_address and secret, and rebuilds instances from
 * JSON text or from an Android Parcel that stores the object as one JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OmniBikeData extends BaseModel {
    @JsonProperty("mac_address")
    public String macAddress;

    @JsonProperty("secret")
    public String secret;

    public OmniBikeData() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        OmniBikeData other = (OmniBikeData) o;
        // String.equals is case-sensitive, so the same address written once in upper case and once
        // in lower case counts as different.
        return ((this.macAddress == null && other.macAddress == null) || (this.macAddress != null && this.macAddress.equals(other.macAddress))) &&
                ((this.secret == null && other.secret == null) || (this.secret != null && this.secret.equals(other.secret)));
    }

    public static OmniBikeData fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Any IOException during parsing yields null, which callers cannot tell apart from a
            // null argument.
            return getObjectMapper().readValue(json, OmniBikeData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<OmniBikeData> CREATOR = new Parcelable.Creator<OmniBikeData>() {
        @Override
        public OmniBikeData createFromParcel(Parcel in) {
            // Reads exactly one string from the parcel; a null entry gives a null object.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public OmniBikeData[] newArray(int size) {
            return new OmniBikeData[size];
        }
    };
}
