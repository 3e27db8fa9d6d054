/*
 * Wraps the payin_sources list of a JSON response as PayinSource objects, and rebuilds it from
 * JSON text or from an Android Parcel that carries the whole list as one JSON string.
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
public class PayinSourceResponse extends BaseModel {
    @JsonProperty("payin_sources")
    public List<PayinSource> payinSources;

    public PayinSourceResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        PayinSourceResponse other = (PayinSourceResponse) o;
        // List.equals needs the same length and equal elements in the same order, using
        // PayinSource.equals, so the same sources in another order are unequal; an empty list
        // never equals a null one.
        return ((this.payinSources == null && other.payinSources == null) || (this.payinSources != null && this.payinSources.equals(other.payinSources)));
    }

    public static PayinSourceResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Jackson builds each list element as a PayinSource from the declared generic field
            // type.
            return getObjectMapper().readValue(json, PayinSourceResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PayinSourceResponse> CREATOR = new Parcelable.Creator<PayinSourceResponse>() {
        @Override
        public PayinSourceResponse createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public PayinSourceResponse[] newArray(int size) {
            return new PayinSourceResponse[size];
        }
    };
}
