/*
 * Holds one booking action read from JSON: an id, a name, an executable_from Calendar and a
 * QR-code flag. equals compares all four fields with the same both-null-or-equal pattern, fromJSON
 * parses a string through the shared mapper and returns null on null input or read failure, and
 * CREATOR restores an instance from a JSON string stored in a Parcel.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

/**
 * Class that represents a single booking action
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingAction extends BaseModel {

    @JsonProperty("id")
    public Integer id;
    @JsonProperty("name")
    public String name;
    /**
     * Compared in equals with Calendar.equals, so equal instants held in different time zones make
     * two actions unequal.
     */
    @JsonProperty("executable_from")
    public Calendar executableFrom;
    @JsonProperty("enforce_qr_code")
    public Boolean enforceQrCode;

    /**
     * Overwrite default equals method
     *
     * @param b BookingAction object to compare with current
     * @return boolean representing if objects are equal or not.
     */
    @Override
    public boolean equals(Object b) {
        // Booking.equals compares its bookingActions list element by element through this method,
        // so changing which fields count here also changes when two bookings are equal.
        if (b == null || this.getClass() != b.getClass()) {
            return false;
        }
        BookingAction bookingAction = (BookingAction) b;

        if (!(this.id == null && bookingAction.id == null || (this.id != null && this.id.equals(bookingAction.id)))) {
            return false;
        }

        if (!(this.name == null && bookingAction.name == null || (this.name != null && this.name.equals(bookingAction.name)))) {
            return false;
        }

        if (!(this.executableFrom == null && bookingAction.executableFrom == null || (this.executableFrom != null && this.executableFrom.equals(bookingAction.executableFrom)))) {
            return false;
        }

        return (this.enforceQrCode == null && bookingAction.enforceQrCode == null || (this.enforceQrCode != null && this.enforceQrCode.equals(bookingAction.enforceQrCode)));
    }

    /**
     * Null input and any IOException from the mapper both give null, so a malformed action cannot
     * be told apart from a missing one.
     */
    public static BookingAction fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, BookingAction.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookingAction> CREATOR = new Parcelable.Creator<BookingAction>() {
        @Override
        public BookingAction createFromParcel(Parcel in) {
            String json = in.readString();
            if (json != null) {
                return fromJSON(json);
            }
            return null;
        }

        @Override
        public BookingAction[] newArray(int size) {
            return new BookingAction[size];
        }
    };
}
