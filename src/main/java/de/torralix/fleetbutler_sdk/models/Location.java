/*
 * Holds a location decoded from JSON: an id, name and kind, plain, navigational and centre
 * coordinates, a radius, a polygon of LatLng points, a parking id, and pickup and return texts.
 * Unknown properties are ignored. fromJSON parses a string, and equals compares all fourteen
 * fields null-safely. CREATOR rebuilds an instance from one parcel string through fromJSON.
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
public class Location extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    /**
     * EnumLocationKind's decoder returns null for unrecognised strings. A location with an unknown
     * kind therefore has kind null and compares equal on this field to one with no kind.
     */
    @JsonProperty("kind")
    public EnumLocationKind kind;

    /**
     * Float wrappers let an absent coordinate stay null instead of becoming 0.
     */
    @JsonProperty("lat")
    public Float lat;

    @JsonProperty("lng")
    public Float lng;

    @JsonProperty("navigational_lat")
    public Float navigationalLat;

    @JsonProperty("navigational_lng")
    public Float navigationalLng;

    @JsonProperty("center_lat")
    public Float centerLat;

    @JsonProperty("center_lng")
    public Float centerLng;

    @JsonProperty("radius")
    public Float radius;

    @JsonProperty("polygon")
    public List<LatLng> polygon;

    @JsonProperty("parking_id")
    public Integer parkingId;

    @JsonProperty("pickup_description")
    public String pickupDescription;

    @JsonProperty("return_description")
    public String returnDescription;

    public Location() {}

    @Override
    public boolean equals(Object o) {
        // An exact class match is required, so a subclass instance is never equal, even with the
        // same field values.
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        Location other = (Location) o;
        // Each clause counts two nulls as equal and a null against a value as unequal. The Float
        // fields use Float.equals, which compares bit patterns, so two NaN latitudes match while
        // 0.0f and -0.0f do not. polygon uses List.equals, so the same points in another order
        // make the locations unequal.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name))) &&
                ((this.kind == null && other.kind == null) || (this.kind != null && this.kind.equals(other.kind))) &&
                ((this.lat == null && other.lat == null) || (this.lat != null && this.lat.equals(other.lat))) &&
                ((this.lng == null && other.lng == null) || (this.lng != null && this.lng.equals(other.lng))) &&
                ((this.navigationalLat == null && other.navigationalLat == null) || (this.navigationalLat != null && this.navigationalLat.equals(other.navigationalLat))) &&
                ((this.navigationalLng == null && other.navigationalLng == null) || (this.navigationalLng != null && this.navigationalLng.equals(other.navigationalLng))) &&
                ((this.centerLat == null && other.centerLat == null) || (this.centerLat != null && this.centerLat.equals(other.centerLat))) &&
                ((this.centerLng == null && other.centerLng == null) || (this.centerLng != null && this.centerLng.equals(other.centerLng))) &&
                ((this.radius == null && other.radius == null) || (this.radius != null && this.radius.equals(other.radius))) &&
                ((this.polygon == null && other.polygon == null) || (this.polygon != null && this.polygon.equals(other.polygon))) &&
                ((this.parkingId == null && other.parkingId == null) || (this.parkingId != null && this.parkingId.equals(other.parkingId))) &&
                ((this.pickupDescription == null && other.pickupDescription == null) || (this.pickupDescription != null && this.pickupDescription.equals(other.pickupDescription))) &&
                ((this.returnDescription == null && other.returnDescription == null) || (this.returnDescription != null && this.returnDescription.equals(other.returnDescription)));
    }

    public static Location fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A malformed document makes readValue throw IOException, which is turned into null. A
            // null result thus means either no input or unparseable JSON.
            return getObjectMapper().readValue(json, Location.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            String json = in.readString();
            // Only a null string from the parcel returns early. Any other string goes through
            // fromJSON and may still yield null if it does not parse.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
