/*
 * Holds one slot of a tariff parsed from JSON: an EnumTariffSlot name, a title, a constraints
 * string, hourly and per-unit Currency amounts, and a count of included kilometres. It is parsed
 * by fromJSON, rebuilt from a Parcel's JSON string by CREATOR, and compared field by field in
 * equals. Tariff.equals relies on that method through List.equals.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TariffSlot extends BaseModel {
    @JsonProperty("name")
    public EnumTariffSlot name;

    @JsonProperty("title")
    public String title;

    @JsonProperty("constraints")
    public String constraints;

    @JsonProperty("to_pay_per_unit")
    public Currency toPayPerUnit;

    @JsonProperty("to_pay_per_hour")
    public Currency toPayPerHour;

    /**
     * Declared as Integer, so a missing "km_included" stays null rather than 0, and equals treats
     * null and 0 as different.
     */
    @JsonProperty("km_included")
    public Integer kmIncluded;


    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) return false;
        final TariffSlot tariffSlot = (TariffSlot) o;
        // Fields are checked in a different order from their declaration, but all of them are
        // joined with &&, so the result is the same and only the order of comparison changes. name
        // is an enum, and enum equals is identity.
        return ((this.toPayPerUnit == null && tariffSlot.toPayPerUnit == null) || (this.toPayPerUnit != null && this.toPayPerUnit.equals(tariffSlot.toPayPerUnit))) &&
               ((this.toPayPerHour == null && tariffSlot.toPayPerHour == null) || (this.toPayPerHour != null && this.toPayPerHour.equals(tariffSlot.toPayPerHour))) &&
               ((this.kmIncluded == null && tariffSlot.kmIncluded == null) || (this.kmIncluded != null && this.kmIncluded.equals(tariffSlot.kmIncluded))) &&
               ((this.name == null && tariffSlot.name == null) || (this.name != null && this.name.equals(tariffSlot.name))) &&
               ((this.title == null && tariffSlot.title == null) || (this.title != null && this.title.equals(tariffSlot.title))) &&
               ((this.constraints == null && tariffSlot.constraints == null) || (this.constraints != null && this.constraints.equals(tariffSlot.constraints)));
    }

    // The parcel carries the model as a JSON string
    public static final Parcelable.Creator<TariffSlot> CREATOR = new Parcelable.Creator<TariffSlot>() {
        @Override
        public TariffSlot createFromParcel(Parcel parcel) {
            String s = parcel.readString();
            return s != null ? fromJSON(s) : null;
        }

        @Override
        public TariffSlot[] newArray(int i) {
            return new TariffSlot[i];
        }
    };

    /**
     * Null input and any parse error from Jackson both return null, so one bad slot string gives
     * no partial object.
     */
    public static TariffSlot fromJSON(String json) {
        if (json == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(json, TariffSlot.class);
        } catch (IOException e) {
            return null;
        }
    }
}
