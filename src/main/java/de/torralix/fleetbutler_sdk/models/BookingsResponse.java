/*
 * Carries a list of Booking objects plus a Pagination object read from JSON. equals checks
 * pagination first and then compares the lists with List.equals, which walks them in order and
 * calls Booking.equals on each pair, so two responses match only with the same bookings in the
 * same order. fromJSON parses the whole list in one mapper call and returns null on null input or
 * failure, and CREATOR rebuilds the response from a JSON string held in a Parcel.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Class that represents the return value of the bookings call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingsResponse extends BaseModel {

    @JsonProperty("bookings")
    public List<Booking> bookings;
    @JsonProperty("pagination")
    public Pagination pagination;

    /**
     * Overwrite default equals method
     *
     * @param b BookingsResponse object to compare with current
     * @return boolean representing if objects are equal or not.
     */
    @Override
    public boolean equals(Object b) {
        if (b == null || this.getClass() != b.getClass()) {
            return false;
        }
        BookingsResponse bookingsResponse = (BookingsResponse) b;

        if (!(this.pagination == null && bookingsResponse.pagination == null || (this.pagination != null && this.pagination.equals(bookingsResponse.pagination)))) {
            return false;
        }

        // A null list and an empty list are not equal here: null vs [] fails both branches,
        // because the first needs both sides null and the second needs this side non-null.
        return (this.bookings == null && bookingsResponse.bookings == null || (this.bookings != null && this.bookings.equals(bookingsResponse.bookings)));

    }

    public static BookingsResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, BookingsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookingsResponse> CREATOR = new Parcelable.Creator<BookingsResponse>() {
        @Override
        public BookingsResponse createFromParcel(Parcel in) {
            String json = in.readString();
            if (json != null) {
                return fromJSON(json);
            }
            return null;
        }

        @Override
        public BookingsResponse[] newArray(int size) {
            return new BookingsResponse[size];
        }
    };
}
