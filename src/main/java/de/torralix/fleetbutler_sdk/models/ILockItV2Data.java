/*
 * Carries three string values (identifier, key and seed) read from a JSON object. fromJSON parses
 * them with the shared BaseModel mapper, and the Parcelable CREATOR restores an instance from a
 * single JSON string in a Parcel. equals matches all three fields, with null equal to null.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ILockItV2Data extends BaseModel {
    @JsonProperty("identifier")
    public String identifier;

    @JsonProperty("key")
    public String key;

    @JsonProperty("seed")
    public String seed;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the fields.
     */
    public ILockItV2Data() {}

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!this.getClass().equals(obj.getClass()))
            { return false; }

        ILockItV2Data obj2 = (ILockItV2Data) obj;
        // Strings compare by content through String.equals; a field that is null on only one side
        // makes the objects unequal.
        if((this.identifier == null && obj2.identifier == null) || (this.identifier != null && this.identifier.equals(obj2.identifier)))
            if((this.seed == null && obj2.seed == null) || (this.seed != null && this.seed.equals(obj2.seed)))
                if((this.key == null && obj2.key == null) || (this.key != null && this.key.equals(obj2.key)))
                    { return true; }

        return false;
    }

    public static ILockItV2Data fromJSON(String in) {
        if(in == null) { return null; }
        try {
            return BaseModel.getObjectMapper().readValue(in, ILockItV2Data.class);
        } catch (IOException e) {
            return null;
        }
    }

    /* Implementation of Parcelable */
    public static final Parcelable.Creator<ILockItV2Data> CREATOR = new Parcelable.Creator<ILockItV2Data>() {
        public ILockItV2Data createFromParcel(Parcel in) {
            // A null string read from the parcel, or text that fromJSON cannot parse, gives null
            // instead of an instance.
            String jsonString = in.readString();
            if(jsonString != null)
                { return ILockItV2Data.fromJSON(jsonString); }
            return null;
        }

        public ILockItV2Data[] newArray(int size) {
            return new ILockItV2Data[size];
        }
    };
}
