/*
 * Carpool model parsed from JSON, holding an id, a name, a direction and a list of pending users.
 * equals compares all four fields null-safely, and instances are built through fromJSON or the
 * parcel CREATOR, which re-parses a JSON string.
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

/**
 * Unknown keys are dropped, so the object parses even when the response carries more fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Carpool extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("direction")
    public EnumCarpoolDirection direction;

    /**
     * Users who asked to join and wait for the driver's answer.
     */
    @JsonProperty("pending_users")
    public List<CarpoolUser> pendingUsers;

    public Carpool() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        Carpool that = (Carpool) o;
        // Objects.equals is null-safe. The enum is compared with ==, since each constant is a
        // single instance. The list check is element by element and order-sensitive, relying on
        // CarpoolUser.equals, so the same users in a different order are not equal.
        return Objects.equals(id, that.id) && Objects.equals(name, that.name)
                && direction == that.direction && Objects.equals(pendingUsers, that.pendingUsers);
    }

    /**
     * Returns null for a null argument and when Jackson throws an IOException on bad input.
     */
    public static Carpool fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, Carpool.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Carpool> CREATOR = new Parcelable.Creator<Carpool>() {
        @Override
        public Carpool createFromParcel(Parcel in) {
            // Expects a JSON string in the parcel; null or unparsable text produces a null
            // element.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Carpool[] newArray(int size) {
            return new Carpool[size];
        }
    };
}
