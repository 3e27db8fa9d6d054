/*
 * Holds a latitude and longitude as boxed floats read from JSON. fromJSON parses through the
 * shared mapper, a Parcelable CREATOR restores an instance from one JSON string, and equals
 * compares both coordinates.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LatLng extends BaseModel {
    /**
     * A float keeps about seven significant decimal digits, so values are rounded when the JSON
     * carries more.
     */
    @JsonProperty("lat")
    public Float lat;

    @JsonProperty("lng")
    public Float lng;

    public LatLng() {}

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!this.getClass().equals(obj.getClass()))
            { return false; }

        LatLng obj2 = (LatLng) obj;
        // Float.equals compares bit patterns, so two NaN values are equal while 0.0f and -0.0f are
        // not. Coordinates must match exactly, with no tolerance.
        if((this.lat == null && obj2.lat == null) || (this.lat != null && this.lat.equals(obj2.lat)))
            if((this.lng == null && obj2.lng == null) || (this.lng != null && this.lng.equals(obj2.lng)))
                { return true; }

        return false;
    }

    /**
     * Returns null for null input and when the mapper throws an IOException on unparsable text.
     */
    public static LatLng fromJSON(String in) {
        if(in == null) { return null; }
        try {
            return BaseModel.getObjectMapper().readValue(in, LatLng.class);
        } catch (IOException e) {
            return null;
        }
    }

    /* Implementation of Parcelable */
    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        public LatLng createFromParcel(Parcel in) {
            String jsonString = in.readString();
            if(jsonString != null)
                { return LatLng.fromJSON(jsonString); }
            return null;
        }

        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
