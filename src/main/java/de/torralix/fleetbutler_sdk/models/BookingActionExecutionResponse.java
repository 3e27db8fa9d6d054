/*
 * Wraps the reply to a booking action execution: the nested execution result, the action it
 * belongs to, and team and booking ids. equals hands the two nested fields to
 * BookingActionExecution.equals and BookingAction.equals, so one response matches another only
 * when both nested objects match field by field and the ids agree. fromJSON parses the whole
 * nested structure in one mapper call and returns null on null input or failure. CREATOR rebuilds
 * a response from a JSON string in a Parcel.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Class that represents the return value of the booking actions execution call
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingActionExecutionResponse extends BaseModel {

    /**
     * Read as a nested JSON object; a JSON null or a missing key leaves it null, and equals then
     * accepts it only when the other side is null too.
     */
    @JsonProperty("result")
    public BookingActionExecution result;
    @JsonProperty("booking_action")
    public BookingAction bookingAction;
    @JsonProperty("team_id")
    public Integer teamId;
    @JsonProperty("booking_id")
    public Integer bookingId;

    /**
     * Overwrite default equals method
     *
     * @param b BookingActionExecutionResponse object to compare with current
     * @return boolean representing if objects are equal or not.
     */
    @Override
    public boolean equals(Object b) {
        if (b == null || this.getClass() != b.getClass()) {
            return false;
        }
        BookingActionExecutionResponse bookingNotification = (BookingActionExecutionResponse) b;

        if (!(this.result == null && bookingNotification.result == null || (this.result != null && this.result.equals(bookingNotification.result)))) {
            return false;
        }

        if (!(this.bookingAction == null && bookingNotification.bookingAction == null || (this.bookingAction != null && this.bookingAction.equals(bookingNotification.bookingAction)))) {
            return false;
        }

        if (!(this.teamId == null && bookingNotification.teamId == null || (this.teamId != null && this.teamId.equals(bookingNotification.teamId)))) {
            return false;
        }

        return (this.bookingId == null && bookingNotification.bookingId == null || (this.bookingId != null && this.bookingId.equals(bookingNotification.bookingId)));

    }

    public static BookingActionExecutionResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // One readValue call also builds the nested result and bookingAction, so a read
            // failure inside either nested object makes the whole response null.
            return getObjectMapper().readValue(json, BookingActionExecutionResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookingActionExecutionResponse> CREATOR = new Parcelable.Creator<BookingActionExecutionResponse>() {
        @Override
        public BookingActionExecutionResponse createFromParcel(Parcel in) {
            String json = in.readString();
            if (json != null) {
                return fromJSON(json);
            }
            return null;
        }

        @Override
        public BookingActionExecutionResponse[] newArray(int size) {
            return new BookingActionExecutionResponse[size];
        }
    };
}
