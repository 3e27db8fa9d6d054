/*
 * Holds a tariff parsed from JSON: an id and descriptive texts, per-km, base and minimum amounts
 * as Currency objects, an is_private flag, a charge_planned_duration flag and an ordered list of
 * TariffSlot entries. fromJSON parses the whole structure, slots included, in one Jackson call.
 * CREATOR rebuilds it from the JSON string kept in a Parcel, and equals compares each field in a
 * null-safe way, descending into TariffSlot.equals for the slot list.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tariff extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("title")
    public String title;

    @JsonProperty("detail_description")
    public String detailDescription;

    @JsonProperty("to_pay_per_km")
    public Currency toPayPerKm;

    @JsonProperty("base_fee")
    public Currency baseFee;

    @JsonProperty("minimal_charge_value")
    public Currency minimalChargeValue;

    /**
     * Uses the Boolean wrapper type, so an absent "is_private" key leaves null, which equals does
     * not treat as false.
     */
    @JsonProperty("is_private")
    public Boolean isPrivate;

    @JsonProperty("tariff_slots")
    public List<TariffSlot> tariffSlots;

    /**
     * Also a wrapper Boolean, with the same three states: true, false, and null when
     * "charge_planned_duration" is missing.
     */
    @JsonProperty("charge_planned_duration")
    public Boolean chargePlannedDuration;


    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) return false;
        final Tariff tariff = (Tariff) o;
        // id uses Integer.equals, which compares values, so two ids of 1000 from separate parses
        // match even though they are distinct Integer objects. tariffSlots uses List.equals, so
        // slot order matters: the same slots in a different order make the tariffs unequal.
        return ((this.id == null && tariff.id == null) || (this.id != null && this.id.equals(tariff.id))) &&
               ((this.title == null && tariff.title == null) || (this.title != null && this.title.equals(tariff.title))) &&
               ((this.detailDescription == null && tariff.detailDescription == null) || (this.detailDescription != null && this.detailDescription.equals(tariff.detailDescription))) &&
               ((this.toPayPerKm == null && tariff.toPayPerKm == null) || (this.toPayPerKm != null && this.toPayPerKm.equals(tariff.toPayPerKm))) &&
               ((this.baseFee == null && tariff.baseFee == null) || (this.baseFee != null && this.baseFee.equals(tariff.baseFee))) &&
               ((this.minimalChargeValue == null && tariff.minimalChargeValue == null) || (this.minimalChargeValue != null && this.minimalChargeValue.equals(tariff.minimalChargeValue))) &&
               ((this.isPrivate == null && tariff.isPrivate == null) || (this.isPrivate != null && this.isPrivate.equals(tariff.isPrivate))) &&
               ((this.tariffSlots == null && tariff.tariffSlots == null) || (this.tariffSlots != null && this.tariffSlots.equals(tariff.tariffSlots))) &&
               ((this.chargePlannedDuration == null && tariff.chargePlannedDuration == null) || (this.chargePlannedDuration != null && this.chargePlannedDuration.equals(tariff.chargePlannedDuration)));
    }

    // The parcel carries the model as a JSON string
    public static final Parcelable.Creator<Tariff> CREATOR = new Parcelable.Creator<Tariff>() {
        @Override
        public Tariff createFromParcel(Parcel parcel) {
            String s = parcel.readString();
            return s != null ? fromJSON(s) : null;
        }

        @Override
        public Tariff[] newArray(int i) {
            return new Tariff[i];
        }
    };

    /**
     * Malformed JSON or a mismatched value anywhere in the tree, including inside a single slot,
     * makes the whole result null. That is also the result for a null argument.
     */
    public static Tariff fromJSON(String json) {
        if (json == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(json, Tariff.class);
        } catch (IOException e) {
            return null;
        }
    }
}
