/*
 * Wraps one page of cars together with pagination data and an enum blankSlateReason, all mapped
 * from JSON by Jackson. fromJSON and the Parcelable CREATOR share the same JSON parse. equals
 * compares the three fields null-safely, with the cars compared in list order.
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
public class CarsResponse extends BaseModel {

    @JsonProperty("cars")
    public List<Car> cars;

    @JsonProperty("pagination")
    public Pagination pagination;

    /**
     * Held separately from cars; nothing here checks it against whether the list is empty.
     */
    @JsonProperty("blank_slate_reason")
    public EnumCarsBlankSlateReason blankSlateReason;

    public CarsResponse() {

    }

    public boolean equals(Object o) {
        if (o != null && getClass().equals(o.getClass())) {
            CarsResponse compObj = (CarsResponse) o;
            // Each field must be null on both sides or equal; cars lists of the same elements in a
            // different order compare unequal.
            return (this.pagination == null && compObj.pagination == null || this.pagination != null && this.pagination.equals(compObj.pagination)) &&
                    (this.cars == null && compObj.cars == null || this.cars != null && this.cars.equals(compObj.cars)) &&
                    (this.blankSlateReason == null && compObj.blankSlateReason == null || this.blankSlateReason != null && this.blankSlateReason.equals(compObj.blankSlateReason));
        }
        return false;
    }

    /**
     * Null input and unreadable JSON both return null; the IOException is not rethrown.
     */
    public static CarsResponse fromJSON(String jsonString) {
        if(jsonString == null) return null;
        try {
            return getObjectMapper().readValue(jsonString, CarsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Expects one JSON string in the parcel and returns null when it is absent or unparsable.
     */
    public static final Parcelable.Creator<CarsResponse> CREATOR = new Parcelable.Creator<CarsResponse>() {
        public CarsResponse createFromParcel(Parcel source) {
            String s = source.readString();
            if (s != null) {
                return CarsResponse.fromJSON(s);
            }
            return null;
        }

        public CarsResponse[] newArray(int size) {
            return new CarsResponse[size];
        }
    };
}
