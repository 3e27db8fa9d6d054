/*
 * Wraps one page of AvailabilitySlot entries together with a Pagination object, read from JSON by
 * fromJSON or from a parcel through CREATOR.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailabilitySlotsResponse extends BaseModel {
    /** A car's free and booked periods, in time order, one page of them. */
    @JsonProperty("availability_slots")
    public List<AvailabilitySlot> availabilitySlots;
    /**
     * Parsed as a nested Pagination object; stays null when the key is absent.
     */
    @JsonProperty("pagination")
    public Pagination pagination;

    public AvailabilitySlotsResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        AvailabilitySlotsResponse other = (AvailabilitySlotsResponse) o;
        // Objects.equals gives the same null rule as the longhand checks in the other models: two
        // nulls match, and one null alone does not.
        return Objects.equals(availabilitySlots, other.availabilitySlots) && Objects.equals(pagination, other.pagination);
    }

    public static AvailabilitySlotsResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A parse error in any slot or in the pagination object fails the whole read and
            // returns null.
            return getObjectMapper().readValue(json, AvailabilitySlotsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AvailabilitySlotsResponse> CREATOR = new Parcelable.Creator<AvailabilitySlotsResponse>() {
        @Override
        public AvailabilitySlotsResponse createFromParcel(Parcel in) {
            // A null string from the parcel yields null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public AvailabilitySlotsResponse[] newArray(int size) {
            return new AvailabilitySlotsResponse[size];
        }
    };
}
