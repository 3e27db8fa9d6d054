/*
 * Carries a distance as a raw integer, its unit and a preformatted display string, parsed from
 * JSON. Restoring from a Parcel goes through fromJSON with the single string that CREATOR reads.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Distance extends BaseModel {

    @JsonProperty("formatted")
    public String formatted;

    @JsonProperty("raw_value")
    public Integer rawValue;

    @JsonProperty("unit")
    public String unit;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        Distance distance = (Distance) theOther;
        // All three fields must match exactly, so rawValue 1500 with unit "m" but formatted "1.5
        // km" against "1,5 km" compares unequal. Null matches only null.
        return ((this.rawValue == null && distance.rawValue == null) || (this.rawValue != null && this.rawValue.equals(distance.rawValue)))
            && ((this.unit == null && distance.unit == null) || (this.unit != null && this.unit.equals(distance.unit)))
            && ((this.formatted == null && distance.formatted == null) || (this.formatted != null && this.formatted.equals(distance.formatted)));
    }

    public static Distance fromJSON(String theJson) {
        if (theJson == null) return null;
        try { return BaseModel.getObjectMapper().readValue(theJson, Distance.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<Distance> CREATOR = new Parcelable.Creator<Distance>() {
        public Distance createFromParcel(Parcel source) {
            // Exactly one string is read, so the parcel must hold the JSON as its next entry. A
            // null string yields a null Distance rather than an empty one.
            String json = source.readString();
            if (json != null) return Distance.fromJSON(json);
            return null;
        }
        public Distance[] newArray(int size) {
            return new Distance[size];
        }
    };
}
