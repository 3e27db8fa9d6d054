/*
 * Models a JSON object with no mapped fields, so parsing keeps none of its content. Instances
 * carry only their type, compare equal within the exact class, and are rebuilt from JSON text or
 * from an Android Parcel holding one JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OTAKeysCSMData extends BaseModel {
    public OTAKeysCSMData() {}

    @Override
    public boolean equals(Object o) {
        // A null, or an object of any other class including a subclass, is unequal; every other
        // instance is equal.
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        return true;
    }

    public static OTAKeysCSMData fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, OTAKeysCSMData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<OTAKeysCSMData> CREATOR = new Parcelable.Creator<OTAKeysCSMData>() {
        @Override
        public OTAKeysCSMData createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public OTAKeysCSMData[] newArray(int size) {
            return new OTAKeysCSMData[size];
        }
    };
}
