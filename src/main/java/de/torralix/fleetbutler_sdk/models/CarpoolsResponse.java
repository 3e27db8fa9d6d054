/*
 * Wraps one page of carpools from a list response: the carpools themselves plus a Pagination
 * object, both filled from JSON by Jackson. fromJSON parses the response, the CREATOR rebuilds it
 * from a JSON string in a parcel, and equals compares both fields null-safely.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolsResponse extends BaseModel {

    /**
     * A missing key leaves null, while an empty JSON array gives an empty list; equals treats
     * those two as different.
     */
    @JsonProperty("carpools")
    public List<Carpool> carpools;

    @JsonProperty("pagination")
    public Pagination pagination;

    public CarpoolsResponse() {

    }

    public boolean equals(Object o) {
        if (o != null && getClass().equals(o.getClass())) {
            CarpoolsResponse compObj = (CarpoolsResponse) o;
            // Pagination is checked before the list, so a differing page fails without walking the
            // carpools.
            return (this.pagination == null && compObj.pagination == null || this.pagination != null && this.pagination.equals(compObj.pagination)) &&
                    (this.carpools == null && compObj.carpools == null || this.carpools != null && this.carpools.equals(compObj.carpools));
        }
        return false;
    }

    /**
     * Returns null for null input or on a parse failure.
     */
    public static CarpoolsResponse fromJSON(String jsonString) {
        if(jsonString == null) return null;
        try {
            return getObjectMapper().readValue(jsonString, CarpoolsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads one string; a null string or a failed parse yields null.
     */
    public static final Parcelable.Creator<CarpoolsResponse> CREATOR = new Parcelable.Creator<CarpoolsResponse>() {
        public CarpoolsResponse createFromParcel(Parcel source) {
            String s = source.readString();
            if (s != null) {
                return CarpoolsResponse.fromJSON(s);
            }
            return null;
        }

        public CarpoolsResponse[] newArray(int size) {
            return new CarpoolsResponse[size];
        }
    };
}
