/*
 * Snapshot of a vehicle's reported state: location, fuel, mileage, several lock, door, ignition,
 * charging, key fob and card states, a lock battery level and an update time, each of which may be
 * null. Objects are built only by parsing JSON, through fromJSON or through CREATOR, which reads a
 * JSON string from a parcel. equals compares all fifteen fields, treating two nulls as equal.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

/**
 * Keys not mapped below are ignored, so new state fields from the server don't break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarState extends BaseModel {
    @JsonProperty("location")
    public Location location;

    @JsonProperty("fuel")
    public Integer fuel;

    @JsonProperty("mileage")
    public Float mileage;

    @JsonProperty("central_lock")
    public EnumLockState centralLock;

    @JsonProperty("immobilizer")
    public EnumLockState immobilizer;

    @JsonProperty("top_box")
    public EnumLockState topBox;

    @JsonProperty("seat_box")
    public EnumLockState seatBox;

    @JsonProperty("doors")
    public EnumOpenCloseState doors;

    @JsonProperty("ignition")
    public EnumOnOffState ignition;

    @JsonProperty("ev_charging")
    public EnumOnOffState evCharging;

    @JsonProperty("keyfob")
    public EnumInOutState keyfob;

    @JsonProperty("card_1")
    public EnumInOutState card1;

    @JsonProperty("card_2")
    public EnumInOutState card2;

    @JsonProperty("lock_battery_level")
    public Integer lockBatteryLevel;

    /**
     * Calendar.equals also compares time zone and calendar settings, so two snapshots stamped with
     * the same instant in different zones are not equal.
     */
    @JsonProperty("updated_at")
    public Calendar updatedAt;

    public CarState() {}

    @Override
    public boolean equals(Object o) {
        // Only an object of exactly this class can match; null and subclasses return false.
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        CarState other = (CarState) o;
        // Float.equals compares bit patterns, so two NaN mileages count as equal while 0.0 and
        // -0.0 do not. A fuel of null and a fuel of 0 also differ.
        return ((this.location == null && other.location == null) || (this.location != null && this.location.equals(other.location))) &&
                ((this.fuel == null && other.fuel == null) || (this.fuel != null && this.fuel.equals(other.fuel))) &&
                ((this.mileage == null && other.mileage == null) || (this.mileage != null && this.mileage.equals(other.mileage))) &&
                ((this.centralLock == null && other.centralLock == null) || (this.centralLock != null && this.centralLock.equals(other.centralLock))) &&
                ((this.immobilizer == null && other.immobilizer == null) || (this.immobilizer != null && this.immobilizer.equals(other.immobilizer))) &&
                ((this.topBox == null && other.topBox == null) || (this.topBox != null && this.topBox.equals(other.topBox))) &&
                ((this.seatBox == null && other.seatBox == null) || (this.seatBox != null && this.seatBox.equals(other.seatBox))) &&
                ((this.doors == null && other.doors == null) || (this.doors != null && this.doors.equals(other.doors))) &&
                ((this.ignition == null && other.ignition == null) || (this.ignition != null && this.ignition.equals(other.ignition))) &&
                ((this.evCharging == null && other.evCharging == null) || (this.evCharging != null && this.evCharging.equals(other.evCharging))) &&
                ((this.keyfob == null && other.keyfob == null) || (this.keyfob != null && this.keyfob.equals(other.keyfob))) &&
                ((this.card1 == null && other.card1 == null) || (this.card1 != null && this.card1.equals(other.card1))) &&
                ((this.card2 == null && other.card2 == null) || (this.card2 != null && this.card2.equals(other.card2))) &&
                ((this.lockBatteryLevel == null && other.lockBatteryLevel == null) || (this.lockBatteryLevel != null && this.lockBatteryLevel.equals(other.lockBatteryLevel))) &&
                ((this.updatedAt == null && other.updatedAt == null) || (this.updatedAt != null && this.updatedAt.equals(other.updatedAt)));
    }

    /**
     * Callers get null both for a null argument and for input Jackson can't read, so the two cases
     * can't be told apart.
     */
    public static CarState fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Nested objects and enum fields are filled by the same mapper call; an IOException
            // thrown anywhere inside aborts the whole parse.
            return getObjectMapper().readValue(json, CarState.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarState> CREATOR = new Parcelable.Creator<CarState>() {
        @Override
        public CarState createFromParcel(Parcel in) {
            // Reads back one JSON string per object and parses it; a null string gives a null
            // element instead of an empty state.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public CarState[] newArray(int size) {
            return new CarState[size];
        }
    };
}
