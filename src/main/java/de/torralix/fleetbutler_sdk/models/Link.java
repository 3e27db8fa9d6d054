/*
 * Holds a link target with consent details and a DigitalLicenseCheckSdkPayload, read from JSON.
 * fromJSON parses through the shared BaseModel mapper, and the Parcelable CREATOR restores an
 * instance from one JSON string in a Parcel. equals compares all five fields, with null equal to
 * null.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Link extends BaseModel {
    /**
     * The mapper parses this into a Calendar; which text formats it accepts depends on the
     * mapper's date settings.
     */
    @JsonProperty("consent_given_at")
    public Calendar consentGivenAt;

    @JsonProperty("consent_required")
    public Boolean consentRequired;

    @JsonProperty("consent_text")
    public String consentText;

    @JsonProperty("href")
    public String href;

    @JsonProperty("sdk_payload")
    public DigitalLicenseCheckSdkPayload sdkPayload;

    public Link() {}

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!this.getClass().equals(obj.getClass()))
            { return false; }

        Link obj2 = (Link) obj;
        // Calendar.equals checks the time zone and other calendar settings as well as the instant,
        // so the same moment parsed into calendars with different zones does not match. sdkPayload
        // is compared through its own equals.
        if((this.href == null && obj2.href == null) || (this.href != null && this.href.equals(obj2.href)))
            if((this.sdkPayload == null && obj2.sdkPayload == null) || (this.sdkPayload != null && this.sdkPayload.equals(obj2.sdkPayload)))
                if((this.consentText == null && obj2.consentText == null) || (this.consentText != null && this.consentText.equals(obj2.consentText)))
                    if((this.consentRequired == null && obj2.consentRequired == null) || (this.consentRequired != null && this.consentRequired.equals(obj2.consentRequired)))
                        if((this.consentGivenAt == null && obj2.consentGivenAt == null) || (this.consentGivenAt != null && this.consentGivenAt.equals(obj2.consentGivenAt)))
                            { return true; }

        return false;
    }

    public static Link fromJSON(String in) {
        if(in == null) { return null; }
        try {
            return BaseModel.getObjectMapper().readValue(in, Link.class);
        } catch (IOException e) {
            return null;
        }
    }

    /* Implementation of Parcelable */
    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        // A null string from the parcel, or text that fromJSON rejects, gives null instead of a
        // Link.
        public Link createFromParcel(Parcel in) {
            String jsonString = in.readString();
            if(jsonString != null)
                { return Link.fromJSON(jsonString); }
            return null;
        }

        public Link[] newArray(int size) {
            return new Link[size];
        }
    };
}
