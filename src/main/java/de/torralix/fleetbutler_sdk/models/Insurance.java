/*
 * Holds insurance data read from JSON: a numeric id, title, kind, minimum age, a deductible as a
 * Currency, an Attachment and a description. The same mapper builds the nested objects. The
 * Parcelable CREATOR restores an instance from one JSON string, and equals compares all seven
 * fields, with null equal to null.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Insurance extends BaseModel {
    @JsonProperty("attachment")
    public Attachment attachment;

    @JsonProperty("deductible_value")
    public Currency deductibleValue;

    @JsonProperty("description")
    public String description;

    /**
     * This is boxed, so a missing id stays null instead of becoming 0, and equals can tell an
     * absent id from id 0.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("kind")
    public EnumInsuranceKind kind;

    /**
     * Also boxed: null means the key was absent, which is distinct from a requirement of 0.
     */
    @JsonProperty("minimum_age_requirement")
    public Integer minimumAgeRequirement;

    @JsonProperty("title")
    public String title;

    public Insurance() {}

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!this.getClass().equals(obj.getClass()))
            { return false; }

        Insurance obj2 = (Insurance) obj;
        // Integer fields compare by value through Integer.equals, so ids of 1000 from two separate
        // parses match even though they are distinct boxed objects. deductibleValue and attachment
        // are compared through their own equals methods.
        if((this.id == null && obj2.id == null) || (this.id != null && this.id.equals(obj2.id)))
            if((this.title == null && obj2.title == null) || (this.title != null && this.title.equals(obj2.title)))
                if((this.kind == null && obj2.kind == null) || (this.kind != null && this.kind.equals(obj2.kind)))
                    if((this.minimumAgeRequirement == null && obj2.minimumAgeRequirement == null) || (this.minimumAgeRequirement != null && this.minimumAgeRequirement.equals(obj2.minimumAgeRequirement)))
                        if((this.deductibleValue == null && obj2.deductibleValue == null) || (this.deductibleValue != null && this.deductibleValue.equals(obj2.deductibleValue)))
                            if((this.attachment == null && obj2.attachment == null) || (this.attachment != null && this.attachment.equals(obj2.attachment)))
                                if((this.description == null && obj2.description == null) || (this.description != null && this.description.equals(obj2.description)))
                                    { return true; }

        return false;
    }

    public static Insurance fromJSON(String in) {
        if(in == null) { return null; }
        try {
            return BaseModel.getObjectMapper().readValue(in, Insurance.class);
        } catch (IOException e) {
            // A parse failure is swallowed and reported as null, the same result as null input.
            return null;
        }
    }

    /* Implementation of Parcelable */
    public static final Parcelable.Creator<Insurance> CREATOR = new Parcelable.Creator<Insurance>() {
        public Insurance createFromParcel(Parcel in) {
            String jsonString = in.readString();
            if(jsonString != null)
                { return Insurance.fromJSON(jsonString); }
            return null;
        }

        public Insurance[] newArray(int size) {
            return new Insurance[size];
        }
    };
}
