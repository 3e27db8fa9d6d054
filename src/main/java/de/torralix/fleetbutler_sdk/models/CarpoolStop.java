/*
 * Describes one stop of a carpool trip: when it is reached, where it is, and which user it belongs
 * to, with Jackson mapping each field from JSON. fromJSON parses a string into an instance, and
 * the CREATOR rebuilds one from a parcel through the same parse. equals compares the three fields
 * null-safely.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolStop extends BaseModel {

    @JsonProperty("arrival_time")
    public Calendar arrivalTime;

    @JsonProperty("location")
    public CarpoolLocation location;

    @JsonProperty("user")
    public CarpoolUser user;

    public CarpoolStop() {

    }

    public boolean equals(Object o) {
        if (o != null && getClass().equals(o.getClass())) {
            CarpoolStop compObj = (CarpoolStop) o;
            // Calendar.equals also compares calendar parameters such as time zone, so the same
            // instant held in two different zones counts as unequal here.
            return (this.arrivalTime == null && compObj.arrivalTime == null || this.arrivalTime != null && this.arrivalTime.equals(compObj.arrivalTime)) &&
                    (this.location == null && compObj.location == null || this.location != null && this.location.equals(compObj.location)) &&
                    (this.user == null && compObj.user == null || this.user != null && this.user.equals(compObj.user));
        }
        return false;
    }

    /**
     * Null input and a parse failure both produce null.
     */
    public static CarpoolStop fromJSON(String jsonString) {
        if(jsonString == null) return null;
        try {
            return getObjectMapper().readValue(jsonString, CarpoolStop.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads one string from the parcel; a null string or bad JSON gives a null stop.
     */
    public static final Parcelable.Creator<CarpoolStop> CREATOR = new Parcelable.Creator<CarpoolStop>() {
        public CarpoolStop createFromParcel(Parcel source) {
            String s = source.readString();
            if (s != null) {
                return CarpoolStop.fromJSON(s);
            }
            return null;
        }

        public CarpoolStop[] newArray(int size) {
            return new CarpoolStop[size];
        }
    };
}
