/*
 * Holds a single MAC address string read from the mac_address key, with fromJSON, parcel support
 * and value equality.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AxaLockData extends BaseModel {
    @JsonProperty("mac_address")
    public String macAddress;

    public AxaLockData() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        AxaLockData other = (AxaLockData) o;
        // Strings must match exactly, so the same address in a different letter case or separator
        // style compares unequal.
        return (this.macAddress == null && other.macAddress == null) || (this.macAddress != null && this.macAddress.equals(other.macAddress));
    }

    public static AxaLockData fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Null input and unreadable JSON both give null.
            return getObjectMapper().readValue(json, AxaLockData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AxaLockData> CREATOR = new Parcelable.Creator<AxaLockData>() {
        @Override
        public AxaLockData createFromParcel(Parcel in) {
            // Reads the object back as one JSON string; null stays null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public AxaLockData[] newArray(int size) {
            return new AxaLockData[size];
        }
    };
}
