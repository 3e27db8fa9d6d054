/*
 * Describes an item with id, name, description and a nested Tariff; Car holds a list of these
 * under bookable_extras.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookableExtra extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("description")
    public String description;

    /**
     * Parsed as a nested Tariff object, and Tariff.equals decides this field's share of equality.
     */
    @JsonProperty("tariff")
    public Tariff tariff;

    public BookableExtra() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        BookableExtra other = (BookableExtra) o;
        // The id is just one of four compared fields, so two extras with the same id but a changed
        // name or tariff are unequal.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name))) &&
                ((this.description == null && other.description == null) || (this.description != null && this.description.equals(other.description))) &&
                ((this.tariff == null && other.tariff == null) || (this.tariff != null && this.tariff.equals(other.tariff)));
    }

    public static BookableExtra fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A parse error in the nested tariff also makes the whole result null.
            return getObjectMapper().readValue(json, BookableExtra.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookableExtra> CREATOR = new Parcelable.Creator<BookableExtra>() {
        @Override
        public BookableExtra createFromParcel(Parcel in) {
            // Expects one JSON string in the parcel; null gives null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public BookableExtra[] newArray(int size) {
            return new BookableExtra[size];
        }
    };
}
