/*
 * Holds the user's id and status string read from JSON. fromJSON reads it and returns null on null
 * or unreadable input. The CREATOR rebuilds it from a parceled JSON string through fromJSON, and
 * equals compares both fields null-safely.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Status of the current user as Graphiti returns it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserStatus extends BaseModel {

    @JsonProperty("id")
    public String id;

    /**
     * Free text rather than an enum, so any value the JSON sends is kept and must be compared as a
     * string.
     */
    @JsonProperty("status")
    public String status;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        UserStatus userStatus = (UserStatus) theOther;
        // One null against a value is a mismatch, and two nulls match.
        return ((this.id == null && userStatus.id == null) || (this.id != null && this.id.equals(userStatus.id)))
            && ((this.status == null && userStatus.status == null) || (this.status != null && this.status.equals(userStatus.status)));
    }

    public static UserStatus fromJSON(String theJson) {
        if (theJson == null) return null;
        // Returns null on null or unreadable JSON instead of throwing.
        try { return BaseModel.getObjectMapper().readValue(theJson, UserStatus.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<UserStatus> CREATOR = new Parcelable.Creator<UserStatus>() {
        public UserStatus createFromParcel(Parcel source) {
            // The parcel carries the object as one JSON string.
            String json = source.readString();
            // A null string from the parcel returns null directly.
            if (json != null) return UserStatus.fromJSON(json);
            return null;
        }
        public UserStatus[] newArray(int size) {
            return new UserStatus[size];
        }
    };
}
