/*
 * Holds one notification record with its title, message, link, related team and car ids, an enum
 * name and a nested BookingAction. Jackson fills the public fields from the snake_case keys of a
 * JSON object and skips any key the class does not declare. Instances come from fromJSON, or from
 * CREATOR when passed between Android components; CREATOR reads one JSON string from the parcel
 * and hands it to fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUserNotification extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public EnumAppUserNotificationName name;

    @JsonProperty("title")
    public String title;

    @JsonProperty("message")
    public String message;

    @JsonProperty("url")
    public String url;

    @JsonProperty("team_id")
    public Integer teamId;

    @JsonProperty("car_id")
    public Integer carId;

    /**
     * Parsed as a nested BookingAction object in the same pass, so an error inside it fails the
     * whole read.
     */
    @JsonProperty("booking_action")
    public BookingAction bookingAction;

    public AppUserNotification() {}

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // AppUserNotification, even with identical fields.
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        AppUserNotification other = (AppUserNotification) o;
        // Each field matches when both sides are null or both hold equal values; a null on one
        // side only makes the whole result false.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name))) &&
                ((this.title == null && other.title == null) || (this.title != null && this.title.equals(other.title))) &&
                ((this.message == null && other.message == null) || (this.message != null && this.message.equals(other.message))) &&
                ((this.url == null && other.url == null) || (this.url != null && this.url.equals(other.url))) &&
                ((this.teamId == null && other.teamId == null) || (this.teamId != null && this.teamId.equals(other.teamId))) &&
                ((this.carId == null && other.carId == null) || (this.carId != null && this.carId.equals(other.carId))) &&
                ((this.bookingAction == null && other.bookingAction == null) || (this.bookingAction != null && this.bookingAction.equals(other.bookingAction)));
    }

    /**
     * Returns null for null input and also for text Jackson cannot read as this type, so a null
     * result does not tell the caller which case happened.
     */
    public static AppUserNotification fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, AppUserNotification.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AppUserNotification> CREATOR = new Parcelable.Creator<AppUserNotification>() {
        @Override
        public AppUserNotification createFromParcel(Parcel in) {
            // Expects the whole object as one JSON string in the parcel; a null string gives a
            // null object without calling fromJSON.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public AppUserNotification[] newArray(int size) {
            return new AppUserNotification[size];
        }
    };
}
