/*
 * Holds a tariff's id and name read from JSON. fromJSON reads it and returns null on null or
 * unreadable input. The CREATOR rebuilds it from a parceled JSON string, and equals compares both
 * fields null-safely.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Tariff a car is provisioned with (CarProvisioning.privateTariff).
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ProvisioningTariff extends BaseModel {

    /**
     * Unlike the String ids of the Graphiti models, this id is an Integer. An absent id stays
     * null, which is distinct from 0.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        ProvisioningTariff provisioningTariff = (ProvisioningTariff) theOther;
        // Two tariffs match when their ids and names each match, with two nulls counted as equal.
        return ((this.id == null && provisioningTariff.id == null) || (this.id != null && this.id.equals(provisioningTariff.id)))
            && ((this.name == null && provisioningTariff.name == null) || (this.name != null && this.name.equals(provisioningTariff.name)));
    }

    public static ProvisioningTariff fromJSON(String theJson) {
        if (theJson == null) return null;
        // Returns null on null or unreadable JSON instead of throwing.
        try { return BaseModel.getObjectMapper().readValue(theJson, ProvisioningTariff.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<ProvisioningTariff> CREATOR = new Parcelable.Creator<ProvisioningTariff>() {
        public ProvisioningTariff createFromParcel(Parcel source) {
            // The parcel carries the object as one JSON string.
            String json = source.readString();
            // A null string from the parcel returns null without parsing.
            if (json != null) return ProvisioningTariff.fromJSON(json);
            return null;
        }
        public ProvisioningTariff[] newArray(int size) {
            return new ProvisioningTariff[size];
        }
    };
}
