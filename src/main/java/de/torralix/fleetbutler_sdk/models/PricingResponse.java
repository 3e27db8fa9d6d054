/*
 * Wraps a single Pricing under the JSON key pricing, and rebuilds it from JSON text or from an
 * Android Parcel that carries the object as one JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingResponse extends BaseModel {
    /**
     * Null when the pricing key is missing.
     */
    @JsonProperty("pricing")
    public Pricing pricing;

    public PricingResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        PricingResponse other = (PricingResponse) o;
        // Equality recurses into Pricing.equals, so it inherits that method's field-by-field
        // rules, including its Calendar comparison.
        return ((this.pricing == null && other.pricing == null) || (this.pricing != null && this.pricing.equals(other.pricing)));
    }

    public static PricingResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A failure while parsing the nested Pricing throws out of readValue and makes this
            // return null as a whole.
            return getObjectMapper().readValue(json, PricingResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PricingResponse> CREATOR = new Parcelable.Creator<PricingResponse>() {
        @Override
        public PricingResponse createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public PricingResponse[] newArray(int size) {
            return new PricingResponse[size];
        }
    };
}
