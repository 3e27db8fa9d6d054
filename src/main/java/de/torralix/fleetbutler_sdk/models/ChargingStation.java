/*
 * Model with no fields: JSON input keeps nothing, every key being ignored, and equals holds for
 * any two instances. It is built by fromJSON or by the parcel CREATOR, and both return null on
 * failure.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargingStation extends BaseModel {
    public ChargingStation() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        // With no fields there is nothing to compare, so any non-null object of exactly this class
        // matches.
        return true;
    }

    /**
     * Text such as {"x":1} parses to an empty instance; null or malformed input gives null.
     */
    public static ChargingStation fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, ChargingStation.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<ChargingStation> CREATOR = new Parcelable.Creator<ChargingStation>() {
        @Override
        public ChargingStation createFromParcel(Parcel in) {
            // A null string read from the parcel yields null rather than an empty instance.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public ChargingStation[] newArray(int size) {
            return new ChargingStation[size];
        }
    };
}
