package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Carpool extends BaseModel {
    public Carpool() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        return true;
    }

    public static Carpool fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, Carpool.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Carpool> CREATOR = new Parcelable.Creator<Carpool>() {
        @Override
        public Carpool createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Carpool[] newArray(int size) {
            return new Carpool[size];
        }
    };
}
