/*
 * Represents one time span, from a start Calendar to an end Calendar, with an availability flag;
 * AvailabilitySlotsResponse carries lists of these.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailabilitySlot extends BaseModel {
    /**
     * Jackson builds the Calendar from the JSON value with the mapper from the inherited
     * getObjectMapper, so the date forms it accepts depend on that mapper.
     */
    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    /**
     * Null when the key is absent, which is distinct from false.
     */
    @JsonProperty("available")
    public Boolean available;

    public AvailabilitySlot() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        AvailabilitySlot other = (AvailabilitySlot) o;
        // Calendar.equals compares the time zone and other calendar settings as well as the
        // instant, so two slots for the same moment held in different zones are unequal.
        return ((this.from == null && other.from == null) || (this.from != null && this.from.equals(other.from))) &&
                ((this.until == null && other.until == null) || (this.until != null && this.until.equals(other.until))) &&
                ((this.available == null && other.available == null) || (this.available != null && this.available.equals(other.available)));
    }

    public static AvailabilitySlot fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Returns null on null input or on any parse error, including an unreadable date.
            return getObjectMapper().readValue(json, AvailabilitySlot.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AvailabilitySlot> CREATOR = new Parcelable.Creator<AvailabilitySlot>() {
        @Override
        public AvailabilitySlot createFromParcel(Parcel in) {
            // Expects one JSON string per object in the parcel.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public AvailabilitySlot[] newArray(int size) {
            return new AvailabilitySlot[size];
        }
    };
}
