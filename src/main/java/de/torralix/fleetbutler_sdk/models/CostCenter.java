/*
 * Cost center model with an id and a name parsed from JSON. equals requires both fields to match,
 * counting two nulls as a match. fromJSON and the parcel CREATOR are the only ways shown to build
 * one from external data, and both return null when parsing fails.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Extra keys in the JSON are skipped instead of causing a parse error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CostCenter extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    public CostCenter() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        CostCenter other = (CostCenter) o;
        // The same id with different names is unequal, and an id of null differs from any set id.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name)));
    }

    /**
     * Null input and any IOException during parsing both return null.
     */
    public static CostCenter fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, CostCenter.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CostCenter> CREATOR = new Parcelable.Creator<CostCenter>() {
        @Override
        public CostCenter createFromParcel(Parcel in) {
            // Parses the JSON string stored in the parcel; a null string gives null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public CostCenter[] newArray(int size) {
            return new CostCenter[size];
        }
    };
}
