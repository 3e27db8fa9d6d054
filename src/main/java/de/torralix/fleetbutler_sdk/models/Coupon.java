/*
 * Coupon model parsed from JSON: a code, a label, three money amounts, an expiry time and an
 * auto-apply flag, any of which may be absent. equals compares all seven fields, with both-null
 * counting as a match and one-null as a mismatch. Objects are built by fromJSON or by the parcel
 * CREATOR, which re-parses a stored JSON string, and both return null instead of throwing on bad
 * input.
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
 * Unknown keys are skipped during parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon extends BaseModel {
    @JsonProperty("code")
    public String code;

    @JsonProperty("label")
    public String label;

    @JsonProperty("value")
    public Currency value;

    @JsonProperty("leftover_value")
    public Currency leftoverValue;

    @JsonProperty("lost_value")
    public Currency lostValue;

    /**
     * Calendar.equals also weighs time zone and calendar settings, so the same expiry instant in
     * two zones makes two coupons unequal.
     */
    @JsonProperty("valid_until")
    public Calendar validUntil;

    /**
     * Boxed, so a missing key stays null, which is distinct from false.
     */
    @JsonProperty("auto_apply")
    public Boolean autoApply;

    public Coupon() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        Coupon other = (Coupon) o;
        // For example, a coupon whose autoApply is null is not equal to an otherwise identical one
        // whose autoApply is false.
        return ((this.code == null && other.code == null) || (this.code != null && this.code.equals(other.code))) &&
                ((this.label == null && other.label == null) || (this.label != null && this.label.equals(other.label))) &&
                ((this.value == null && other.value == null) || (this.value != null && this.value.equals(other.value))) &&
                ((this.leftoverValue == null && other.leftoverValue == null) || (this.leftoverValue != null && this.leftoverValue.equals(other.leftoverValue))) &&
                ((this.lostValue == null && other.lostValue == null) || (this.lostValue != null && this.lostValue.equals(other.lostValue))) &&
                ((this.validUntil == null && other.validUntil == null) || (this.validUntil != null && this.validUntil.equals(other.validUntil))) &&
                ((this.autoApply == null && other.autoApply == null) || (this.autoApply != null && this.autoApply.equals(other.autoApply)));
    }

    /**
     * A null argument and a parse failure both give null.
     */
    public static Coupon fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, Coupon.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            // The parcel must hold the coupon as one JSON string; null text gives a null coupon.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
