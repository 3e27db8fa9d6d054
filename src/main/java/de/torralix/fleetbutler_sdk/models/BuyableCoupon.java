/*
 * Describes a coupon offer with id, label and two Currency amounts, one for the credit it carries
 * and one for what it costs, parsed from JSON or a parcel.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyableCoupon extends BaseModel {
    /**
     * Boxed, so a missing id stays null instead of reading as 0.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("label")
    public String label;

    /** The credit the bought discount code carries. */
    @JsonProperty("value")
    public Currency value;

    /** What the discount code costs. */
    @JsonProperty("price")
    public Currency price;

    public BuyableCoupon() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        BuyableCoupon other = (BuyableCoupon) o;
        // Both Currency amounts are compared through Currency.equals, so two coupons with the same
        // label but a different price are unequal.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.label == null && other.label == null) || (this.label != null && this.label.equals(other.label))) &&
                ((this.value == null && other.value == null) || (this.value != null && this.value.equals(other.value))) &&
                ((this.price == null && other.price == null) || (this.price != null && this.price.equals(other.price)));
    }

    public static BuyableCoupon fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Returns null for null input or for any parse error, including one inside the nested
            // Currency objects.
            return getObjectMapper().readValue(json, BuyableCoupon.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BuyableCoupon> CREATOR = new Parcelable.Creator<BuyableCoupon>() {
        @Override
        public BuyableCoupon createFromParcel(Parcel in) {
            // A null string from the parcel yields null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public BuyableCoupon[] newArray(int size) {
            return new BuyableCoupon[size];
        }
    };
}
