/*
 * Holds one booking notification read from JSON as three strings: a label, a severity and a
 * message. equals compares them pairwise with String.equals, so matching is case-sensitive, and
 * Booking compares its notifications list through this method. fromJSON parses a string and
 * returns null on null input or failure, and CREATOR reads a JSON string from a Parcel and parses
 * it.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Class that represents a single Booking notification
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingNotification extends BaseModel {

    @JsonProperty("label")
    public String label;
    /**
     * Kept as plain text rather than an enum, so any severity string in the JSON is accepted as-is
     * and compared exactly in equals; "warning" and "Warning" do not match.
     */
    @JsonProperty("severity")
    public String severity;
    @JsonProperty("message")
    public String message;

    /**
     * Overwrite default equals method
     *
     * @param b BookingNotification object to compare with current
     * @return boolean representing if objects are equal or not.
     */
    @Override
    public boolean equals(Object b) {
        if (b == null || this.getClass() != b.getClass()) {
            return false;
        }
        BookingNotification bookingNotification = (BookingNotification) b;

        if (!(this.label == null && bookingNotification.label == null || (this.label != null && this.label.equals(bookingNotification.label)))) {
            return false;
        }

        if (!(this.severity == null && bookingNotification.severity == null || (this.severity != null && this.severity.equals(bookingNotification.severity)))) {
            return false;
        }

        return (this.message == null && bookingNotification.message == null || (this.message != null && this.message.equals(bookingNotification.message)));

    }

    /**
     * Null input or any IOException from the mapper yields null instead of an exception, so
     * callers must check the result before use.
     */
    public static BookingNotification fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, BookingNotification.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookingNotification> CREATOR = new Parcelable.Creator<BookingNotification>() {
        @Override
        public BookingNotification createFromParcel(Parcel in) {
            String json = in.readString();
            if (json != null) {
                return fromJSON(json);
            }
            return null;
        }

        @Override
        public BookingNotification[] newArray(int size) {
            return new BookingNotification[size];
        }
    };
}
