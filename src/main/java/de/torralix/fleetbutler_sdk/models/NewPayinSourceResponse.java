/*
 * Holds an integer id and an href string taken from a JSON response, and rebuilds instances from
 * JSON text or from an Android Parcel that carries the object as a single JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewPayinSourceResponse extends BaseModel {
    /**
     * Boxed Integer, so an absent or null id stays null rather than becoming 0.
     */
    @JsonProperty("id")
    public Integer id;

    /** The web page on which the user completes the new payment method. */
    @JsonProperty("href")
    public String href;

    public NewPayinSourceResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        NewPayinSourceResponse other = (NewPayinSourceResponse) o;
        // Integer.equals compares values, not identity, so two separately boxed ids of 1000 are
        // different objects but still equal here.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.href == null && other.href == null) || (this.href != null && this.href.equals(other.href)));
    }

    public static NewPayinSourceResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Returns null when parsing throws an IOException, for example when id holds text that
            // is not a number.
            return getObjectMapper().readValue(json, NewPayinSourceResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<NewPayinSourceResponse> CREATOR = new Parcelable.Creator<NewPayinSourceResponse>() {
        @Override
        public NewPayinSourceResponse createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public NewPayinSourceResponse[] newArray(int size) {
            return new NewPayinSourceResponse[size];
        }
    };
}
