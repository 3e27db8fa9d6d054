/*
 * Holds one booking action execution read from JSON: an id, an enum result and a message, with
 * unknown keys skipped. equals treats two executions as equal only when all three fields are both
 * null or equal. fromJSON parses a string and returns null instead of throwing. CREATOR rebuilds
 * an instance from a JSON string read out of a Parcel.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Class that represents a single booking action execution
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingActionExecution extends BaseModel {

    @JsonProperty("id")
    public Integer id;
    /**
     * Enum constants are singletons, so comparing this field in equals amounts to an identity
     * check.
     */
    @JsonProperty("result")
    public EnumBookingActionExecutionResult result;
    @JsonProperty("message")
    public String message;

    /**
     * Overwrite default equals method
     *
     * @param b BookingActionExecution object to compare with current
     * @return boolean representing if objects are equal or not.
     */
    @Override
    public boolean equals(Object b) {
        if (b == null || this.getClass() != b.getClass()) {
            return false;
        }
        BookingActionExecution bookingActionExecution = (BookingActionExecution) b;

        // Passes only when both are null or this side is non-null and equal; for id 3 vs null, the
        // first branch fails on the null check and Integer.equals(null) returns false.
        if (!(this.id == null && bookingActionExecution.id == null || (this.id != null && this.id.equals(bookingActionExecution.id)))) {
            return false;
        }

        if (!(this.result == null && bookingActionExecution.result == null || (this.result != null && this.result.equals(bookingActionExecution.result)))) {
            return false;
        }

        return (this.message == null && bookingActionExecution.message == null || (this.message != null && this.message.equals(bookingActionExecution.message)));
    }

    /**
     * Returns null for null input and for any IOException, such as malformed text, so callers need
     * a null check before reading result or message.
     */
    public static BookingActionExecution fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, BookingActionExecution.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookingActionExecution> CREATOR = new Parcelable.Creator<BookingActionExecution>() {
        @Override
        public BookingActionExecution createFromParcel(Parcel in) {
            String json = in.readString();
            if (json != null) {
                return fromJSON(json);
            }
            return null;
        }

        @Override
        public BookingActionExecution[] newArray(int size) {
            return new BookingActionExecution[size];
        }
    };
}
