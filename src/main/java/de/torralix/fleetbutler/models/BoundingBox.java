/*
 * Holds a rectangle given by its north-east and south-west corner coordinates, read from JSON by
 * Jackson. Instances come from fromJSON, or from CREATOR, which reads the parcel's single string
 * and hands it to fromJSON. Equality compares the four corners.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Unknown JSON keys are skipped, so extra keys in the input do not make fromJSON return null.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BoundingBox extends BaseModel {

    @JsonProperty("ne_lat")
    public Float neLat;

    @JsonProperty("ne_lng")
    public Float neLng;

    @JsonProperty("sw_lat")
    public Float swLat;

    @JsonProperty("sw_lng")
    public Float swLng;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        BoundingBox box = (BoundingBox) theOther;
        // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ. A
        // corner that is null on both sides counts as a match, but neLat null against 52.5f gives
        // false.
        return ((this.swLat == null && box.swLat == null) || (this.swLat != null && this.swLat.equals(box.swLat)))
            && ((this.swLng == null && box.swLng == null) || (this.swLng != null && this.swLng.equals(box.swLng)))
            && ((this.neLat == null && box.neLat == null) || (this.neLat != null && this.neLat.equals(box.neLat)))
            && ((this.neLng == null && box.neLng == null) || (this.neLng != null && this.neLng.equals(box.neLng)));
    }

    public static BoundingBox fromJSON(String theJson) {
        if (theJson == null) return null;
        try { return BaseModel.getObjectMapper().readValue(theJson, BoundingBox.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<BoundingBox> CREATOR = new Parcelable.Creator<BoundingBox>() {
        public BoundingBox createFromParcel(Parcel source) {
            String json = source.readString();
            if (json != null) return BoundingBox.fromJSON(json);
            return null;
        }
        public BoundingBox[] newArray(int size) {
            return new BoundingBox[size];
        }
    };
}
