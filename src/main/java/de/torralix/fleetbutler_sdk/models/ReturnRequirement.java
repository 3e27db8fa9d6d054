/*
 * Holds the vehicle state that a return must meet, read from JSON by snake_case keys into public
 * fields that the shared mapper binds. fromJSON parses a string and yields null instead of
 * throwing. The CREATOR rebuilds an instance from the single JSON string that the base class
 * writes into a Parcel. equals compares every field with null-safe checks.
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
public class ReturnRequirement extends BaseModel {
    @JsonProperty("keyfob")
    public EnumInOutState keyfob;

    @JsonProperty("card_1")
    public EnumInOutState card1;

    @JsonProperty("card_2")
    public EnumInOutState card2;

    @JsonProperty("ignition")
    public EnumOnOffState ignition;

    /**
     * Boxed, so an absent key stays null, which is distinct from 0; equals compares values, so two
     * separate Integer objects both holding 128 match.
     */
    @JsonProperty("fuel")
    public Integer fuel;

    @JsonProperty("must_be_charging")
    public Boolean mustBeCharging;

    @JsonProperty("doors")
    public EnumOpenCloseState doors;

    /**
     * Compared with List.equals, which needs the same size and pairwise-equal elements in the same
     * order, so [a, b] and [b, a] are unequal.
     */
    @JsonProperty("areas")
    public List<Area> areas;

    @JsonProperty("top_box")
    public EnumLockState topBox;

    @JsonProperty("seat_box")
    public EnumLockState seatBox;

    @JsonProperty("central_lock")
    public EnumLockState centralLock;

    public ReturnRequirement() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        ReturnRequirement other = (ReturnRequirement) o;
        // Each clause holds when both sides are null, or when this side is non-null and equals the
        // other; a field that is null on one side only makes the whole result false.
        return ((this.keyfob == null && other.keyfob == null) || (this.keyfob != null && this.keyfob.equals(other.keyfob))) &&
                ((this.card1 == null && other.card1 == null) || (this.card1 != null && this.card1.equals(other.card1))) &&
                ((this.card2 == null && other.card2 == null) || (this.card2 != null && this.card2.equals(other.card2))) &&
                ((this.ignition == null && other.ignition == null) || (this.ignition != null && this.ignition.equals(other.ignition))) &&
                ((this.fuel == null && other.fuel == null) || (this.fuel != null && this.fuel.equals(other.fuel))) &&
                ((this.mustBeCharging == null && other.mustBeCharging == null) || (this.mustBeCharging != null && this.mustBeCharging.equals(other.mustBeCharging))) &&
                ((this.doors == null && other.doors == null) || (this.doors != null && this.doors.equals(other.doors))) &&
                ((this.areas == null && other.areas == null) || (this.areas != null && this.areas.equals(other.areas))) &&
                ((this.topBox == null && other.topBox == null) || (this.topBox != null && this.topBox.equals(other.topBox))) &&
                ((this.seatBox == null && other.seatBox == null) || (this.seatBox != null && this.seatBox.equals(other.seatBox))) &&
                ((this.centralLock == null && other.centralLock == null) || (this.centralLock != null && this.centralLock.equals(other.centralLock)));
    }

    public static ReturnRequirement fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Parse failures arrive as IOException and become null, so callers cannot tell
            // malformed JSON from a null argument.
            return getObjectMapper().readValue(json, ReturnRequirement.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<ReturnRequirement> CREATOR = new Parcelable.Creator<ReturnRequirement>() {
        @Override
        public ReturnRequirement createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string, which is what the base class writes when toJSON could not serialize,
            // yields a null element without calling the parser.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public ReturnRequirement[] newArray(int size) {
            return new ReturnRequirement[size];
        }
    };
}
