/*
 * Models one help entry with a label, title, description, category, image URL and an ordered list
 * of steps, which arrive under the JSON key steps. Jackson builds each list element as an FAQStep
 * using that class's own property mappings, and equality of items extends into those steps. Both
 * fromJSON and the Parcel CREATOR parse through the object mapper obtained from BaseModel.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FAQItem extends BaseModel {

    @JsonProperty("category")
    public String category;

    @JsonProperty("description")
    public String description;

    @JsonProperty("image_url")
    public String imageUrl;

    @JsonProperty("label")
    public String label;

    @JsonProperty("steps")
    public List<FAQStep> faqSteps;

    @JsonProperty("title")
    public String title;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        FAQItem faqItem = (FAQItem) theOther;
        // The steps list is compared with List.equals, which requires the same length and calls
        // FAQStep.equals pairwise in order. Two items whose steps differ only in order are
        // unequal.
        return ((this.label == null && faqItem.label == null) || (this.label != null && this.label.equals(faqItem.label)))
            && ((this.title == null && faqItem.title == null) || (this.title != null && this.title.equals(faqItem.title)))
            && ((this.description == null && faqItem.description == null) || (this.description != null && this.description.equals(faqItem.description)))
            && ((this.category == null && faqItem.category == null) || (this.category != null && this.category.equals(faqItem.category)))
            && ((this.imageUrl == null && faqItem.imageUrl == null) || (this.imageUrl != null && this.imageUrl.equals(faqItem.imageUrl)))
            && ((this.faqSteps == null && faqItem.faqSteps == null) || (this.faqSteps != null && this.faqSteps.equals(faqItem.faqSteps)));
    }

    public static FAQItem fromJSON(String theJson) {
        if (theJson == null) return null;
        // Any IOException from parsing, including one caused by malformed JSON, yields null rather
        // than propagating.
        try { return BaseModel.getObjectMapper().readValue(theJson, FAQItem.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<FAQItem> CREATOR = new Parcelable.Creator<FAQItem>() {
        public FAQItem createFromParcel(Parcel source) {
            String json = source.readString();
            if (json != null) return FAQItem.fromJSON(json);
            return null;
        }
        public FAQItem[] newArray(int size) {
            return new FAQItem[size];
        }
    };
}
