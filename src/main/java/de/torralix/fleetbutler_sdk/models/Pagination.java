/*
 * Holds the current_page and next_page numbers of a paged JSON response, and rebuilds them from
 * JSON text or from an Android Parcel that carries the object as one JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Pagination extends BaseModel {
    @JsonProperty("current_page")
    public Integer currentPage;

    /**
     * Boxed, so a null or absent next_page stays null instead of turning into 0.
     */
    @JsonProperty("next_page")
    public Integer nextPage;

    public Pagination() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        Pagination other = (Pagination) o;
        // Both numbers are compared by value, and a null on one side matches only a null on the
        // other, so pages 2 and null differ from pages 2 and 3.
        return ((this.currentPage == null && other.currentPage == null) || (this.currentPage != null && this.currentPage.equals(other.currentPage))) &&
                ((this.nextPage == null && other.nextPage == null) || (this.nextPage != null && this.nextPage.equals(other.nextPage)));
    }

    public static Pagination fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A page value that cannot be read as a number, such as "abc", makes parsing fail and
            // this return null.
            return getObjectMapper().readValue(json, Pagination.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Pagination> CREATOR = new Parcelable.Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}
