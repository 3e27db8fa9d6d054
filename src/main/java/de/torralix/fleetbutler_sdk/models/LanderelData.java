/*
 * Carries three string fields read from JSON by property name, and unknown properties are ignored.
 * fromJSON parses text into an instance, and equals compares all three fields null-safely. CREATOR
 * rebuilds an instance by reading one string from a parcel and handing it to fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LanderelData extends BaseModel {
    @JsonProperty("user_id")
    public String userId;

    @JsonProperty("reservation_id")
    public String reservationId;

    @JsonProperty("application_secret")
    public String applicationSecret;

    public LanderelData() {}

    @Override
    public boolean equals(Object o) {
        // Comparing getClass, rather than using instanceof, means a subclass instance never equals
        // a LanderelData, even with identical fields.
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        LanderelData other = (LanderelData) o;
        // Each clause counts two nulls as equal and a null against a value as unequal, so
        // {userId=null} equals {userId=null} but not {userId="a"}.
        return ((this.userId == null && other.userId == null) || (this.userId != null && this.userId.equals(other.userId))) &&
                ((this.reservationId == null && other.reservationId == null) || (this.reservationId != null && this.reservationId.equals(other.reservationId))) &&
                ((this.applicationSecret == null && other.applicationSecret == null) || (this.applicationSecret != null && this.applicationSecret.equals(other.applicationSecret)));
    }

    public static LanderelData fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A malformed document makes readValue throw IOException, which becomes null. Callers
            // therefore cannot tell bad JSON from a null argument.
            return getObjectMapper().readValue(json, LanderelData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<LanderelData> CREATOR = new Parcelable.Creator<LanderelData>() {
        @Override
        public LanderelData createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public LanderelData[] newArray(int size) {
            return new LanderelData[size];
        }
    };
}
