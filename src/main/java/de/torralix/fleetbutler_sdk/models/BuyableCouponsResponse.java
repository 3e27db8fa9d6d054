/*
 * Wraps the list of BuyableCoupon entries found under the buyable_coupons key, read from JSON by
 * fromJSON or from a parcel through CREATOR.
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
public class BuyableCouponsResponse extends BaseModel {
    /**
     * Null when the key is absent, which equals keeps apart from an empty list.
     */
    @JsonProperty("buyable_coupons")
    public List<BuyableCoupon> buyableCoupons;

    public BuyableCouponsResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        BuyableCouponsResponse other = (BuyableCouponsResponse) o;
        // Elements are compared in order, so the same coupons in a different order make the
        // responses unequal.
        return ((this.buyableCoupons == null && other.buyableCoupons == null) || (this.buyableCoupons != null && this.buyableCoupons.equals(other.buyableCoupons)));
    }

    public static BuyableCouponsResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // One unreadable coupon fails the whole list, and the method returns null.
            return getObjectMapper().readValue(json, BuyableCouponsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BuyableCouponsResponse> CREATOR = new Parcelable.Creator<BuyableCouponsResponse>() {
        @Override
        public BuyableCouponsResponse createFromParcel(Parcel in) {
            // Expects one JSON string in the parcel.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public BuyableCouponsResponse[] newArray(int size) {
            return new BuyableCouponsResponse[size];
        }
    };
}
