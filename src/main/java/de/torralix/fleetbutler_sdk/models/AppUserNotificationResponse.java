/*
 * Wraps the list of notifications found under the notifications key of a JSON object, read through
 * fromJSON or rebuilt from a parcel through CREATOR.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUserNotificationResponse extends BaseModel {
    /**
     * Stays null when the key is absent, and equals treats that differently from an empty list.
     */
    @JsonProperty("notifications")
    public List<AppUserNotification> notifications;

    public AppUserNotificationResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        AppUserNotificationResponse other = (AppUserNotificationResponse) o;
        // List equality compares elements in order with AppUserNotification.equals, so the same
        // two notifications in swapped order make the responses unequal.
        return ((this.notifications == null && other.notifications == null) || (this.notifications != null && this.notifications.equals(other.notifications)));
    }

    public static AppUserNotificationResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A parse error in any nested notification fails the whole read, and the method
            // returns null, not a partial list.
            return getObjectMapper().readValue(json, AppUserNotificationResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AppUserNotificationResponse> CREATOR = new Parcelable.Creator<AppUserNotificationResponse>() {
        @Override
        public AppUserNotificationResponse createFromParcel(Parcel in) {
            // Reads one JSON string from the parcel; null stays null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public AppUserNotificationResponse[] newArray(int size) {
            return new AppUserNotificationResponse[size];
        }
    };
}
