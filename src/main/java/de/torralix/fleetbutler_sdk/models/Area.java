/*
 * Describes a geographic zone as a center Location, a polygon of LatLng points, a maximum distance
 * and hint settings, all parsed from one JSON object. Nested objects are read by the same mapper
 * in one pass, so a parse error in any of them makes fromJSON return null.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Area extends BaseModel {
    @JsonProperty("center")
    public Location center;

    /**
     * Point order follows the JSON array and counts for equals, since List.equals compares element
     * by element.
     */
    @JsonProperty("polygon")
    public List<LatLng> polygon;

    /**
     * Boxed so that an absent max_distance stays null instead of reading as 0.
     */
    @JsonProperty("max_distance")
    public Integer maxDistance;

    /**
     * A missing key leaves null, which is distinct from false.
     */
    @JsonProperty("hint_required")
    public Boolean hintRequired;

    @JsonProperty("hint_examples")
    public String hintExamples;

    public Area() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        Area other = (Area) o;
        // All five fields must match; the center and polygon go through Location and LatLng
        // equality.
        return ((this.center == null && other.center == null) || (this.center != null && this.center.equals(other.center))) &&
                ((this.polygon == null && other.polygon == null) || (this.polygon != null && this.polygon.equals(other.polygon))) &&
                ((this.maxDistance == null && other.maxDistance == null) || (this.maxDistance != null && this.maxDistance.equals(other.maxDistance))) &&
                ((this.hintRequired == null && other.hintRequired == null) || (this.hintRequired != null && this.hintRequired.equals(other.hintRequired))) &&
                ((this.hintExamples == null && other.hintExamples == null) || (this.hintExamples != null && this.hintExamples.equals(other.hintExamples)));
    }

    public static Area fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Null input or unreadable text both return null.
            return getObjectMapper().readValue(json, Area.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            // Expects one JSON string in the parcel.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
