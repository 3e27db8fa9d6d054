/*
 * Holds a price breakdown read from JSON: from and until times, a km figure and a km_to_charge
 * count, several Currency amounts, a list of PricingSlot details and a Coupon. Nested types are
 * parsed in the same readValue call, so one unreadable nested value makes fromJSON return null for
 * the whole Pricing. Instances also come back from an Android Parcel that carries the object as
 * one JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Pricing extends BaseModel {
    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    /**
     * Float rather than a whole number, so fractional values such as 12.5 survive, unlike the
     * Integer km_to_charge.
     */
    @JsonProperty("km")
    public Float km;

    @JsonProperty("km_to_charge")
    public Integer kmToCharge;

    @JsonProperty("km_charge")
    public Currency kmCharge;

    @JsonProperty("total_to_pay")
    public Currency totalToPay;

    @JsonProperty("to_pay_per_km")
    public Currency toPayPerKm;

    @JsonProperty("base_fee")
    public Currency baseFee;

    @JsonProperty("minimal_value_adjustment_charge")
    public Currency minimalValueAdjustmentCharge;

    /**
     * Compared with List.equals, so slot order matters and each slot is matched with
     * PricingSlot.equals.
     */
    @JsonProperty("details")
    public List<PricingSlot> details;

    /**
     * Null when the JSON has no coupon key; a null coupon equals only another null coupon.
     */
    @JsonProperty("coupon")
    public Coupon coupon;

    public Pricing() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        Pricing other = (Pricing) o;
        // Calendar.equals also compares time zone and other settings, so the same instant in two
        // zones is unequal; Float.equals treats NaN as equal to NaN and 0.0 as unequal to -0.0.
        return ((this.from == null && other.from == null) || (this.from != null && this.from.equals(other.from))) &&
                ((this.until == null && other.until == null) || (this.until != null && this.until.equals(other.until))) &&
                ((this.km == null && other.km == null) || (this.km != null && this.km.equals(other.km))) &&
                ((this.kmToCharge == null && other.kmToCharge == null) || (this.kmToCharge != null && this.kmToCharge.equals(other.kmToCharge))) &&
                ((this.kmCharge == null && other.kmCharge == null) || (this.kmCharge != null && this.kmCharge.equals(other.kmCharge))) &&
                ((this.totalToPay == null && other.totalToPay == null) || (this.totalToPay != null && this.totalToPay.equals(other.totalToPay))) &&
                ((this.toPayPerKm == null && other.toPayPerKm == null) || (this.toPayPerKm != null && this.toPayPerKm.equals(other.toPayPerKm))) &&
                ((this.baseFee == null && other.baseFee == null) || (this.baseFee != null && this.baseFee.equals(other.baseFee))) &&
                ((this.minimalValueAdjustmentCharge == null && other.minimalValueAdjustmentCharge == null) || (this.minimalValueAdjustmentCharge != null && this.minimalValueAdjustmentCharge.equals(other.minimalValueAdjustmentCharge))) &&
                ((this.details == null && other.details == null) || (this.details != null && this.details.equals(other.details))) &&
                ((this.coupon == null && other.coupon == null) || (this.coupon != null && this.coupon.equals(other.coupon)));
    }

    public static Pricing fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, Pricing.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Pricing> CREATOR = new Parcelable.Creator<Pricing>() {
        @Override
        public Pricing createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string in the parcel short-circuits to null.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Pricing[] newArray(int size) {
            return new Pricing[size];
        }
    };
}
