/*
 * Represents one step of an FAQ entry with a label, a title and info text, built from JSON either
 * directly or as an element of FAQItem's steps list. Its equals decides how FAQItem compares step
 * lists.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FAQStep extends BaseModel {

    @JsonProperty("info")
    public String info;

    @JsonProperty("label")
    public String label;

    @JsonProperty("title")
    public String title;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        FAQStep faqStep = (FAQStep) theOther;
        // Compares label, then title, then info, and stops at the first mismatch. A step with all
        // three fields null equals another all-null step.
        return ((this.label == null && faqStep.label == null) || (this.label != null && this.label.equals(faqStep.label)))
            && ((this.title == null && faqStep.title == null) || (this.title != null && this.title.equals(faqStep.title)))
            && ((this.info == null && faqStep.info == null) || (this.info != null && this.info.equals(faqStep.info)));
    }

    public static FAQStep fromJSON(String theJson) {
        if (theJson == null) return null;
        try { return BaseModel.getObjectMapper().readValue(theJson, FAQStep.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<FAQStep> CREATOR = new Parcelable.Creator<FAQStep>() {
        public FAQStep createFromParcel(Parcel source) {
            String json = source.readString();
            // A missing string yields null. A string that is present but cannot be parsed also
            // yields null, through fromJSON.
            if (json != null) return FAQStep.fromJSON(json);
            return null;
        }
        public FAQStep[] newArray(int size) {
            return new FAQStep[size];
        }
    };
}
