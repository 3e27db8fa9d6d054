/*
 * Bundles the list of reported damages with the list of damage categories in one JSON document,
 * and compares two protocols by both lists. CREATOR reads one JSON string from a Parcel and parses
 * the whole tree, including nested damages, categories and locations, through fromJSON.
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

@JsonIgnoreProperties(ignoreUnknown = true)
public class DamageProtocol extends BaseModel {

    /**
     * Order matters for equality, since List.equals compares position by position.
     */
    @JsonProperty("damages")
    public List<Damage> damages;

    @JsonProperty("categories")
    public List<DamageCategory> categories;

    public DamageProtocol() {
    }


    /**
     * Exact runtime class required; both lists must be null together or equal element by element,
     * delegating to Damage.equals and DamageCategory.equals.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !this.getClass().equals(otherObject.getClass())) return false;
        DamageProtocol customObject = (DamageProtocol) otherObject;
        return
                (this.damages == null && customObject.damages == null || this.damages != null && this.damages.equals(customObject.damages)) &&
                        (this.categories == null && customObject.categories == null || this.categories != null && this.categories.equals(customObject.categories))

                ;
    }

    /**
     * Any IOException raised while binding a nested damage or category makes the whole protocol
     * null.
     */
    public static DamageProtocol fromJSON(String json) {
        if (json == null) return null;
        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(json, DamageProtocol.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DamageProtocol> CREATOR = new Parcelable.Creator<DamageProtocol>() {
        @Override
        public DamageProtocol createFromParcel(Parcel in) {
            String jsonString = in.readString();
            return jsonString != null ? DamageProtocol.fromJSON(jsonString) : null;
        }

        @Override
        public DamageProtocol[] newArray(int size) {
            return new DamageProtocol[size];
        }
    };
}
