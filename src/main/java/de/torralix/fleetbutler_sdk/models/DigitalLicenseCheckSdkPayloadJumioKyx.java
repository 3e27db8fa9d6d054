/*
 * Groups two workflow entries of one shared model type, a license workflow and an id workflow,
 * parsed from JSON under separate keys. equals compares both null-safely, fromJSON returns null on
 * null or unparsable input, and the Parcel creator reparses a stored JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DigitalLicenseCheckSdkPayloadJumioKyx extends BaseModel {

    // Attribute
    @JsonProperty("license_workflow")
    public DigitalLicenseCheckSdkPayloadJumioKyxWorkflow licenseWorkflow;

    /**
     * Both entries use the same type as the license workflow above, so any change to that type
     * affects the parsing and comparison of both entries alike.
     */
    @JsonProperty("id_workflow")
    public DigitalLicenseCheckSdkPayloadJumioKyxWorkflow idWorkflow;

    // Overridden methods
    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        DigitalLicenseCheckSdkPayloadJumioKyx m = (DigitalLicenseCheckSdkPayloadJumioKyx) obj;
        // Both clauses must hold: for example, equal license workflows but an id workflow that is
        // null on one side and present on the other gives false.
        return ((this.licenseWorkflow == null && m.licenseWorkflow == null) || (this.licenseWorkflow != null && this.licenseWorkflow.equals(m.licenseWorkflow))) &&
               ((this.idWorkflow == null && m.idWorkflow == null) || (this.idWorkflow != null && this.idWorkflow.equals(m.idWorkflow)));
    }

    // Json mapping
    public static DigitalLicenseCheckSdkPayloadJumioKyx fromJSON(String jsonString) {
        if (jsonString == null)
            return null;

        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(jsonString, DigitalLicenseCheckSdkPayloadJumioKyx.class);
        } catch (IOException e) {
            // Parse failures surface only as null, the same result as a null argument, so callers
            // cannot tell the two cases apart.
            return null;
        }
    }
    // Parcelable
    public static final Parcelable.Creator<DigitalLicenseCheckSdkPayloadJumioKyx> CREATOR = new Parcelable.Creator<DigitalLicenseCheckSdkPayloadJumioKyx>() {
        @Override
        public DigitalLicenseCheckSdkPayloadJumioKyx createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DigitalLicenseCheckSdkPayloadJumioKyx[] newArray(int size) {
            return new DigitalLicenseCheckSdkPayloadJumioKyx[size];
        }
    };
}
