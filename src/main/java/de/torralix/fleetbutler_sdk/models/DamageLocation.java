/*
 * Names one point where a damage can be placed, with x and y coordinates and the id of the
 * category it belongs to, read from JSON. Equality compares all five fields, and CREATOR rebuilds
 * an instance by reading one string from a Parcel and parsing it with fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DamageLocation extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    /**
     * Integer coordinates stored exactly as the JSON holds them; this class sets no origin, unit
     * or range.
     */
    @JsonProperty("x")
    public Integer x;

    @JsonProperty("y")
    public Integer y;

    /**
     * Links back to a DamageCategory by id only; no object reference is kept.
     */
    @JsonProperty("category_id")
    public Integer categoryId;

    public DamageLocation() {
    }


    /**
     * Two locations with the same x and y but a different id, name or category are unequal; the
     * other object must be exactly this class.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !this.getClass().equals(otherObject.getClass())) return false;
        DamageLocation customObject = (DamageLocation) otherObject;
        return
                (this.id == null && customObject.id == null || this.id != null && this.id.equals(customObject.id)) &&
                        (this.name == null && customObject.name == null || this.name != null && this.name.equals(customObject.name)) &&
                        (this.x == null && customObject.x == null || this.x != null && this.x.equals(customObject.x)) &&
                        (this.y == null && customObject.y == null || this.y != null && this.y.equals(customObject.y)) &&
                        (this.categoryId == null && customObject.categoryId == null || this.categoryId != null && this.categoryId.equals(customObject.categoryId))

                ;
    }

    /**
     * Null for null input or any IOException during parsing.
     */
    public static DamageLocation fromJSON(String json) {
        if (json == null) return null;
        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(json, DamageLocation.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DamageLocation> CREATOR = new Parcelable.Creator<DamageLocation>() {
        @Override
        public DamageLocation createFromParcel(Parcel in) {
            String jsonString = in.readString();
            return jsonString != null ? DamageLocation.fromJSON(jsonString) : null;
        }

        @Override
        public DamageLocation[] newArray(int size) {
            return new DamageLocation[size];
        }
    };
}
