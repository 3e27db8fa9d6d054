/*
 * Maps one page of damage records plus its pagination block from JSON into a model. It compares
 * two such models field by field, and rebuilds one from an Android Parcel by reading a single
 * string and parsing it through fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Keys in the JSON that match no field are skipped instead of failing the parse, and absent keys
 * leave their field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DamagesResponse extends BaseModel {

    // Attribute
    @JsonProperty("pagination")
    public Pagination pagination;

    @JsonProperty("damages")
    public List<Damage> damages;

    // Overridden methods
    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        DamagesResponse m = (DamagesResponse) obj;
        // A field matches when both sides are null, or when this side's equals accepts the other.
        // For the list that means the same length and pairwise equal entries in order, so [a, b]
        // against [b, a] gives false.
        return ((this.pagination == null && m.pagination == null) || (this.pagination != null && this.pagination.equals(m.pagination))) &&
               ((this.damages == null && m.damages == null) || (this.damages != null && this.damages.equals(m.damages)));
    }

    // Json mapping
    public static DamagesResponse fromJSON(String jsonString) {
        if (jsonString == null)
            return null;

        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(jsonString, DamagesResponse.class);
        } catch (IOException e) {
            return null;
        }
    }
    // Parcelable
    public static final Parcelable.Creator<DamagesResponse> CREATOR = new Parcelable.Creator<DamagesResponse>() {
        @Override
        public DamagesResponse createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DamagesResponse[] newArray(int size) {
            return new DamagesResponse[size];
        }
    };
}
