/*
 * Wraps the list of coupons from a JSON response. equals compares the lists element by element, in
 * order, using Coupon.equals. Instances are created by fromJSON or the parcel CREATOR, both
 * returning null on failure.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Other top-level keys in the response are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponsResponse extends BaseModel {
    /**
     * Stays null when the key is absent, which equals treats as different from an empty list.
     */
    @JsonProperty("coupons")
    public List<Coupon> coupons;

    public CouponsResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        CouponsResponse other = (CouponsResponse) o;
        // Same coupons in a different order are unequal, and a null list differs from an empty
        // one.
        return ((this.coupons == null && other.coupons == null) || (this.coupons != null && this.coupons.equals(other.coupons)));
    }

    /**
     * Returns null for null input and for any IOException from the mapper.
     */
    public static CouponsResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, CouponsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CouponsResponse> CREATOR = new Parcelable.Creator<CouponsResponse>() {
        @Override
        public CouponsResponse createFromParcel(Parcel in) {
            // Null parcel text gives a null response rather than one with an empty list.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public CouponsResponse[] newArray(int size) {
            return new CouponsResponse[size];
        }
    };
}
