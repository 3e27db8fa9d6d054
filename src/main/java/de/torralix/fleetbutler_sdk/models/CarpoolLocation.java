/*
 * Wraps a single address string parsed from JSON. Two locations are equal exactly when their
 * addresses are equal or both null. Creation goes through fromJSON, which the parcel CREATOR also
 * uses.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Objects;

/**
 * Other keys in the JSON object are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolLocation extends BaseModel {

    @JsonProperty("address")
    public String address;

    public CarpoolLocation() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        // String comparison is exact and case-sensitive, so "Main St" and "main st" count as
        // different locations.
        return Objects.equals(address, ((CarpoolLocation) o).address);
    }

    /**
     * Both a null argument and a parse error return null.
     */
    public static CarpoolLocation fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, CarpoolLocation.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarpoolLocation> CREATOR = new Parcelable.Creator<CarpoolLocation>() {
        @Override
        public CarpoolLocation createFromParcel(Parcel in) {
            // One JSON string per entry is read back; a null string gives a null entry.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public CarpoolLocation[] newArray(int size) {
            return new CarpoolLocation[size];
        }
    };
}
