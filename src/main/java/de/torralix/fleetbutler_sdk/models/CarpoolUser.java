/*
 * Represents a carpool participant: id, name, phone, a message, role, location and up to two
 * embedded trips (a preview and a one-time trip), mapped from JSON by Jackson. Parsing goes
 * through fromJSON, which the Parcelable CREATOR also uses after reading one string from the
 * parcel. equals compares all nine fields null-safely. For the trip fields it calls
 * CarpoolTrip.equals, which compares stops whose user fields come back to this method.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolUser extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("phone")
    public String phone;

    @JsonProperty("message")
    public String message;

    @JsonProperty("trip_preview")
    public CarpoolTrip tripPreview;

    @JsonProperty("user_role")
    public EnumCarpoolUserRole userRole;

    /**
     * The flag and oneTimeTrip are mapped and compared independently; nothing here ties the flag
     * to whether oneTimeTrip is present.
     */
    @JsonProperty("is_one_time_trip")
    public Boolean isOneTimeTrip;

    @JsonProperty("one_time_trip")
    public CarpoolTrip oneTimeTrip;

    @JsonProperty("location")
    public CarpoolLocation location;

    public CarpoolUser() {

    }

    public boolean equals(Object o) {
        if (o != null && getClass().equals(o.getClass())) {
            CarpoolUser compObj = (CarpoolUser) o;
            // Both sides null passes and exactly one null fails; for example, message null against
            // "hi" returns false. Comparison stops at the first differing field because &&
            // short-circuits.
            return (this.id == null && compObj.id == null || this.id != null && this.id.equals(compObj.id)) &&
                    (this.name == null && compObj.name == null || this.name != null && this.name.equals(compObj.name)) &&
                    (this.phone == null && compObj.phone == null || this.phone != null && this.phone.equals(compObj.phone)) &&
                    (this.message == null && compObj.message == null || this.message != null && this.message.equals(compObj.message)) &&
                    (this.tripPreview == null && compObj.tripPreview == null || this.tripPreview != null && this.tripPreview.equals(compObj.tripPreview)) &&
                    (this.userRole == null && compObj.userRole == null || this.userRole != null && this.userRole.equals(compObj.userRole)) &&
                    (this.isOneTimeTrip == null && compObj.isOneTimeTrip == null || this.isOneTimeTrip != null && this.isOneTimeTrip.equals(compObj.isOneTimeTrip)) &&
                    (this.oneTimeTrip == null && compObj.oneTimeTrip == null || this.oneTimeTrip != null && this.oneTimeTrip.equals(compObj.oneTimeTrip)) &&
                    (this.location == null && compObj.location == null || this.location != null && this.location.equals(compObj.location));
        }
        return false;
    }

    /**
     * Gives null for null input and for unparsable JSON alike.
     */
    public static CarpoolUser fromJSON(String jsonString) {
        if(jsonString == null) return null;
        try {
            return getObjectMapper().readValue(jsonString, CarpoolUser.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Rebuilds a user only from a JSON string stored in the parcel; a null string returns null
     * without parsing.
     */
    public static final Parcelable.Creator<CarpoolUser> CREATOR = new Parcelable.Creator<CarpoolUser>() {
        public CarpoolUser createFromParcel(Parcel source) {
            String s = source.readString();
            if (s != null) {
                return CarpoolUser.fromJSON(s);
            }
            return null;
        }

        public CarpoolUser[] newArray(int size) {
            return new CarpoolUser[size];
        }
    };
}
