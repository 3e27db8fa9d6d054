/*
 * Models a carpool trip with its times, state, the current user's participation, cancelled user
 * ids, ordered stops and a route polyline string, all filled from JSON by Jackson. The Parcelable
 * CREATOR parses a JSON string from a parcel through fromJSON. equals compares all eight fields
 * null-safely and, for stops, relies on CarpoolStop.equals for each element.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolTrip extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("departure_time")
    public Calendar departureTime;

    @JsonProperty("arrival_time")
    public Calendar arrivalTime;

    @JsonProperty("state")
    public EnumCarpoolTripState state;

    @JsonProperty("user_participation")
    public EnumCarpoolTripParticipation userParticipation;

    @JsonProperty("cancelled_user_ids")
    public List<Integer> cancelledUserIds;

    /**
     * List order matters to equals: stops [A, B] and [B, A] compare unequal because List.equals
     * checks elements pairwise by index.
     */
    @JsonProperty("stops")
    public List<CarpoolStop> stops;

    @JsonProperty("polyline")
    public String polyline;

    public CarpoolTrip() {

    }

    public boolean equals(Object o) {
        if (o != null && getClass().equals(o.getClass())) {
            CarpoolTrip compObj = (CarpoolTrip) o;
            // Integer.equals compares values, so id 7 from two separate parses matches even though
            // the boxed objects differ. A null on exactly one side fails that field and the whole
            // method.
            return (this.id == null && compObj.id == null || this.id != null && this.id.equals(compObj.id)) &&
                    (this.departureTime == null && compObj.departureTime == null || this.departureTime != null && this.departureTime.equals(compObj.departureTime)) &&
                    (this.arrivalTime == null && compObj.arrivalTime == null || this.arrivalTime != null && this.arrivalTime.equals(compObj.arrivalTime)) &&
                    (this.state == null && compObj.state == null || this.state != null && this.state.equals(compObj.state)) &&
                    (this.userParticipation == null && compObj.userParticipation == null || this.userParticipation != null && this.userParticipation.equals(compObj.userParticipation)) &&
                    (this.cancelledUserIds == null && compObj.cancelledUserIds == null || this.cancelledUserIds != null && this.cancelledUserIds.equals(compObj.cancelledUserIds)) &&
                    (this.stops == null && compObj.stops == null || this.stops != null && this.stops.equals(compObj.stops)) &&
                    (this.polyline == null && compObj.polyline == null || this.polyline != null && this.polyline.equals(compObj.polyline));
        }
        return false;
    }

    /**
     * Returns null for null input or for JSON the mapper cannot read; the exception is not passed
     * on.
     */
    public static CarpoolTrip fromJSON(String jsonString) {
        if(jsonString == null) return null;
        try {
            return getObjectMapper().readValue(jsonString, CarpoolTrip.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The parcel must hold the trip as one JSON string; a null or unparsable string makes this
     * return null.
     */
    public static final Parcelable.Creator<CarpoolTrip> CREATOR = new Parcelable.Creator<CarpoolTrip>() {
        public CarpoolTrip createFromParcel(Parcel source) {
            String s = source.readString();
            if (s != null) {
                return CarpoolTrip.fromJSON(s);
            }
            return null;
        }

        public CarpoolTrip[] newArray(int size) {
            return new CarpoolTrip[size];
        }
    };
}
