/*
 * Holds one entry of a price breakdown, read from JSON: a title, a Currency amount per unit, an
 * integer km_included_per_unit and a count. Instances are rebuilt from JSON text or from an
 * Android Parcel holding one JSON string. Pricing.equals compares its details list through this
 * equals.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingSlot extends BaseModel {
    @JsonProperty("title")
    public String title;

    @JsonProperty("to_pay_per_unit")
    public Currency toPayPerUnit;

    @JsonProperty("km_included_per_unit")
    public Integer kmIncludedPerUnit;

    /**
     * Boxed Integer, so an absent count is null, not 0.
     */
    @JsonProperty("count")
    public Integer count;

    public PricingSlot() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        PricingSlot other = (PricingSlot) o;
        // All four fields must match: toPayPerUnit is compared by Currency's own equals and the
        // integers by value, so counts of 3 and 3 in separate boxes still match.
        return ((this.title == null && other.title == null) || (this.title != null && this.title.equals(other.title))) &&
                ((this.toPayPerUnit == null && other.toPayPerUnit == null) || (this.toPayPerUnit != null && this.toPayPerUnit.equals(other.toPayPerUnit))) &&
                ((this.kmIncludedPerUnit == null && other.kmIncludedPerUnit == null) || (this.kmIncludedPerUnit != null && this.kmIncludedPerUnit.equals(other.kmIncludedPerUnit))) &&
                ((this.count == null && other.count == null) || (this.count != null && this.count.equals(other.count)));
    }

    public static PricingSlot fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Text that is not valid JSON, or a count that is not a number, throws an IOException
            // and yields null.
            return getObjectMapper().readValue(json, PricingSlot.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PricingSlot> CREATOR = new Parcelable.Creator<PricingSlot>() {
        @Override
        public PricingSlot createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public PricingSlot[] newArray(int size) {
            return new PricingSlot[size];
        }
    };
}
