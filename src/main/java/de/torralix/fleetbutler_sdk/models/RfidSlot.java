/*
 * Holds one RFID slot record with label, kind, vendor and pin, which Jackson fills from the
 * matching JSON keys. Objects come from fromJSON, either directly or through CREATOR, which reads
 * one string from a Parcel and passes it on. equals compares all four fields in a null-safe way.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Unknown JSON keys are skipped instead of making readValue throw, so extra keys in the input do
 * not turn fromJSON's result into null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RfidSlot extends BaseModel {
    @JsonProperty("label")
    public String label;

    @JsonProperty("kind")
    public EnumRfidSlotKind kind;

    @JsonProperty("vendor")
    public CardVendor vendor;

    @JsonProperty("pin")
    public String pin;


    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a subclass instance never matches. After that,
        // each field matches when both sides are null or equals holds; for example, label null
        // against "A" gives false.
        if (o == null || !this.getClass().equals(o.getClass())) return false;
        final RfidSlot rfidSlot = (RfidSlot) o;
        return ((this.label == null && rfidSlot.label == null) || (this.label != null && this.label.equals(rfidSlot.label))) &&
               ((this.kind == null && rfidSlot.kind == null) || (this.kind != null && this.kind.equals(rfidSlot.kind))) &&
               ((this.vendor == null && rfidSlot.vendor == null) || (this.vendor != null && this.vendor.equals(rfidSlot.vendor))) &&
               ((this.pin == null && rfidSlot.pin == null) || (this.pin != null && this.pin.equals(rfidSlot.pin)));
    }

    // The parcel carries the model as a JSON string
    public static final Parcelable.Creator<RfidSlot> CREATOR = new Parcelable.Creator<RfidSlot>() {
        @Override
        public RfidSlot createFromParcel(Parcel parcel) {
            String s = parcel.readString();
            return s != null ? fromJSON(s) : null;
        }

        @Override
        public RfidSlot[] newArray(int i) {
            return new RfidSlot[i];
        }
    };

    public static RfidSlot fromJSON(String json) {
        if (json == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(json, RfidSlot.class);
        } catch (IOException e) {
            return null;
        }
    }
}
