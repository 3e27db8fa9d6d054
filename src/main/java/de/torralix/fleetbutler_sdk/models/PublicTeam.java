package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicTeam extends BaseModel {
    public PublicTeam() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        return true;
    }

    public static PublicTeam fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, PublicTeam.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PublicTeam> CREATOR = new Parcelable.Creator<PublicTeam>() {
        @Override
        public PublicTeam createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public PublicTeam[] newArray(int size) {
            return new PublicTeam[size];
        }
    };
}
