/*
 * Groups damage locations under a named category with an optional image, parsed from JSON and
 * compared field by field. CREATOR reads one JSON string per category from a Parcel and hands it
 * to fromJSON, so the nested image and location list travel inside that string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DamageCategory extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("image")
    public Image image;

    /**
     * Each DamageLocation carries its own categoryId; nothing here checks that it matches this
     * category's id.
     */
    @JsonProperty("locations")
    public List<DamageLocation> locations;

    public DamageCategory() {
    }


    /**
     * Exact runtime class required; id, name, image and the ordered locations list must all match,
     * and the list comparison calls DamageLocation.equals per element.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !this.getClass().equals(otherObject.getClass())) return false;
        DamageCategory customObject = (DamageCategory) otherObject;
        return
                (this.id == null && customObject.id == null || this.id != null && this.id.equals(customObject.id)) &&
                        (this.name == null && customObject.name == null || this.name != null && this.name.equals(customObject.name)) &&
                        (this.image == null && customObject.image == null || this.image != null && this.image.equals(customObject.image)) &&
                        (this.locations == null && customObject.locations == null || this.locations != null && this.locations.equals(customObject.locations))

                ;
    }

    /**
     * Null for null input or when the mapper throws an IOException.
     */
    public static DamageCategory fromJSON(String json) {
        if (json == null) return null;
        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(json, DamageCategory.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DamageCategory> CREATOR = new Parcelable.Creator<DamageCategory>() {
        @Override
        public DamageCategory createFromParcel(Parcel in) {
            // A null string from the parcel gives null without parsing.
            String jsonString = in.readString();
            return jsonString != null ? DamageCategory.fromJSON(jsonString) : null;
        }

        @Override
        public DamageCategory[] newArray(int size) {
            return new DamageCategory[size];
        }
    };
}
