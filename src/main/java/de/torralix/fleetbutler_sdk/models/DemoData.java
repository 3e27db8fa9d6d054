/*
 * Holds eight JSON-mapped values: an Integer id, three strings, two Calendars and two Boolean
 * flags. fromJSON builds an instance or returns null, equals compares all eight fields
 * null-safely, and the Parcel creator restores an instance by reading one stored JSON string and
 * parsing it.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

/**
 * Unknown keys are ignored, and a key missing from the JSON leaves its field null; the boxed types
 * let such a value stay null instead of becoming 0 or false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DemoData extends BaseModel {

    // Attribute
    @JsonProperty("booking_id")
    public Integer bookingId;

    @JsonProperty("pin")
    public String pin;

    @JsonProperty("demo_url")
    public String demoUrl;

    @JsonProperty("ws_url")
    public String wsUrl;

    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    @JsonProperty("app_is_connected")
    public Boolean appIsConnected;

    @JsonProperty("desktop_is_connected")
    public Boolean desktopIsConnected;


    // Overridden methods
    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        DemoData m = (DemoData) obj;
        // Calendar.equals also compares calendar settings such as the time zone, so two values for
        // the same instant in different zones count as unequal here, and the whole comparison
        // fails.
        return ((this.bookingId == null && m.bookingId == null) || (this.bookingId != null && this.bookingId.equals(m.bookingId))) &&
         ((this.pin == null && m.pin == null) || (this.pin != null && this.pin.equals(m.pin))) &&
         ((this.demoUrl == null && m.demoUrl == null) || (this.demoUrl != null && this.demoUrl.equals(m.demoUrl))) &&
         ((this.wsUrl == null && m.wsUrl == null) || (this.wsUrl != null && this.wsUrl.equals(m.wsUrl))) &&
         ((this.from == null && m.from == null) || (this.from != null && this.from.equals(m.from))) &&
         ((this.until == null && m.until == null) || (this.until != null && this.until.equals(m.until))) &&
         ((this.appIsConnected == null && m.appIsConnected == null) || (this.appIsConnected != null && this.appIsConnected.equals(m.appIsConnected))) &&
         ((this.desktopIsConnected == null && m.desktopIsConnected == null) || (this.desktopIsConnected != null && this.desktopIsConnected.equals(m.desktopIsConnected)));
    }

    // Json mapping

    public static DemoData fromJSON(String jsonString) {
        // Null input gives null without touching the mapper; malformed JSON also gives null,
        // because Jackson's parse and mapping errors are IOExceptions and are caught below.
        if (jsonString == null)
            return null;

        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(jsonString, DemoData.class);
        } catch (IOException e) {
            return null;
        }
    }

    // Parcelable
    public static final Parcelable.Creator<DemoData> CREATOR = new Parcelable.Creator<DemoData>() {
        @Override
        public DemoData createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string in the parcel yields null rather than an empty DemoData, and an
            // unparsable one yields null through fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DemoData[] newArray(int size) {
            return new DemoData[size];
        }
    };
}
