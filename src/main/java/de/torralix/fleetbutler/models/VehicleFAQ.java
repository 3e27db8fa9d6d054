/*
 * Wraps a vehicle's list of FAQ items read from JSON. fromJSON does the reading. The CREATOR
 * rebuilds an instance from a parceled JSON string through fromJSON, and equals compares the item
 * lists.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * The FAQ of a vehicle: its items, each with a category the FAQ screen filters by.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class VehicleFAQ extends BaseModel {

    /**
     * FAQItem is a type of this package. A missing key leaves this null, while [] gives an empty
     * list, and the two are unequal in equals.
     */
    @JsonProperty("faq_items")
    public List<FAQItem> faqItems;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        VehicleFAQ vehicleFAQ = (VehicleFAQ) theOther;
        // List.equals compares item by item in order, using FAQItem.equals.
        return (this.faqItems == null && vehicleFAQ.faqItems == null) || (this.faqItems != null && this.faqItems.equals(vehicleFAQ.faqItems));
    }

    public static VehicleFAQ fromJSON(String theJson) {
        if (theJson == null) return null;
        // Null input and read failures both yield null.
        try { return BaseModel.getObjectMapper().readValue(theJson, VehicleFAQ.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<VehicleFAQ> CREATOR = new Parcelable.Creator<VehicleFAQ>() {
        public VehicleFAQ createFromParcel(Parcel source) {
            String json = source.readString();
            // A null string from the parcel returns null without parsing.
            if (json != null) return VehicleFAQ.fromJSON(json);
            return null;
        }
        public VehicleFAQ[] newArray(int size) {
            return new VehicleFAQ[size];
        }
    };
}
