/*
 * Holds one car feature parsed from JSON, with six optional fields that equals compares one by
 * one. Instances come from fromJSON, either directly or through CREATOR, which reads the whole
 * object from a parcel as a single JSON string. A parse failure yields null rather than an
 * exception.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Unknown JSON keys are skipped, so extra fields in a response don't make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarFeature extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("category")
    public String category;

    @JsonProperty("description")
    public String description;

    @JsonProperty("icon")
    public Image icon;

    @JsonProperty("symbol")
    public String symbol;

    public CarFeature() {}

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a CarFeature, even
        // with identical fields.
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        CarFeature other = (CarFeature) o;
        // A field matches when both sides are null or both hold equal values; one null and one set
        // makes the objects differ.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name))) &&
                ((this.category == null && other.category == null) || (this.category != null && this.category.equals(other.category))) &&
                ((this.description == null && other.description == null) || (this.description != null && this.description.equals(other.description))) &&
                ((this.icon == null && other.icon == null) || (this.icon != null && this.icon.equals(other.icon))) &&
                ((this.symbol == null && other.symbol == null) || (this.symbol != null && this.symbol.equals(other.symbol)));
    }

    public static CarFeature fromJSON(String json) {
        if (json == null) {
            return null;
        }
        // Malformed JSON or a type mismatch surfaces from Jackson as an IOException and becomes
        // null, the same result a null argument gives.
        try {
            return getObjectMapper().readValue(json, CarFeature.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarFeature> CREATOR = new Parcelable.Creator<CarFeature>() {
        @Override
        public CarFeature createFromParcel(Parcel in) {
            // The parcel is expected to carry the object as one JSON string; a null string or
            // unparsable text gives a null element.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public CarFeature[] newArray(int size) {
            return new CarFeature[size];
        }
    };
}
