package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Object describing a driver
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Driver extends BaseModel {

    @JsonProperty("first_name")
    public String firstName;

    @JsonProperty("last_name")
    public String lastName;

    /**
     * Team
     */
    @JsonProperty("team")
    public String team;

    /**
     * Equality covers first name, last name and team; no other state takes part.
     */
    @Override
    public boolean equals(Object o) {
        // This uses getClass() rather than instanceof, so an instance of a subclass never equals a
        // Driver, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        Driver that = (Driver) o;
        // Each field is compared null-safely: two nulls match, but a null never matches a value.
        return (firstName == null ? that.firstName == null : firstName.equals(that.firstName)) && (lastName == null ? that.lastName == null : lastName.equals(that.lastName)) && (team == null ? that.team == null : team.equals(that.team));
    }

    /**
     * Creates a {@link Driver driver} from a JSON string. This method
     * is able to parse a JSON strings that look like this example:
     *
     * <pre>{@code {
     *   "first_name": "Max",
     *   "last_name": "Mustermann",
     *   "team": "MyTeam"
     * }
     * }</pre>
     *
     * @param jsonString JSON string representing a {@link Driver driver}
     * @return A {@link Driver driver} object or {@code null} if an error occurs while parsing the {@code jsonString}
     */
    public static Driver fromJSON(String jsonString) {
        // Null input returns null without calling the mapper. Malformed JSON also returns null, so
        // callers cannot tell the two cases apart.
        if (jsonString == null) return null;
        try {
            return getObjectMapper().readValue(jsonString, Driver.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
        @Override
        public Driver createFromParcel(Parcel in) {
            // The parcel must hold the driver as a single JSON string. A null string and
            // unparsable content both give null.
            final String stringJson = in.readString();
            return stringJson != null ? Driver.fromJSON(stringJson) : null;
        }

        @Override
        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };
}
