/*
 * Holds one MAC address string parsed from JSON. equals compares that single field null-safely.
 * Instances come from fromJSON or from a parcel via CREATOR, which stores the object as a JSON
 * string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Keys other than mac_address are ignored during parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudBoxxData extends BaseModel {
    @JsonProperty("mac_address")
    public String macAddress;

    public CloudBoxxData() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        CloudBoxxData other = (CloudBoxxData) o;
        // The match is exact and case-sensitive, so "aa:bb:cc:dd:ee:ff" and "AA:BB:CC:DD:EE:FF"
        // are not equal; two null addresses are.
        return (this.macAddress == null && other.macAddress == null) || (this.macAddress != null && this.macAddress.equals(other.macAddress));
    }

    /**
     * Returns null for a null argument and when the mapper throws on unreadable input.
     */
    public static CloudBoxxData fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, CloudBoxxData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CloudBoxxData> CREATOR = new Parcelable.Creator<CloudBoxxData>() {
        @Override
        public CloudBoxxData createFromParcel(Parcel in) {
            // A null parcel string gives a null result instead of an object with a null address.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public CloudBoxxData[] newArray(int size) {
            return new CloudBoxxData[size];
        }
    };
}
