/*
 * Holds two strings, a token and a status, read from JSON. fromJSON returns null for null or
 * unparsable input, equals compares both strings exactly, and the Parcel creator rebuilds an
 * instance by parsing one stored JSON string.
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
public class DigitalLicenseCheckSdkPayloadJumioKyxWorkflow extends BaseModel {

    // Attribute
    @JsonProperty("token")
    public String token;

    /**
     * status is a plain String rather than an enum, so any JSON string value is accepted as is,
     * with no check against a fixed set.
     */
    @JsonProperty("status")
    public String status;

    // Overridden methods
    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        DigitalLicenseCheckSdkPayloadJumioKyxWorkflow m = (DigitalLicenseCheckSdkPayloadJumioKyxWorkflow) obj;
        // String.equals is case-sensitive, so a status of "done" does not match "DONE"; both
        // fields must match, with two nulls counting as equal.
        return ((this.token == null && m.token == null) || (this.token != null && this.token.equals(m.token))) &&
               ((this.status == null && m.status == null) || (this.status != null && this.status.equals(m.status)));
    }

    // Json mapping
    public static DigitalLicenseCheckSdkPayloadJumioKyxWorkflow fromJSON(String jsonString) {
        if (jsonString == null)
            return null;

        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(jsonString, DigitalLicenseCheckSdkPayloadJumioKyxWorkflow.class);
        } catch (IOException e) {
            return null;
        }
    }
    // Parcelable
    public static final Parcelable.Creator<DigitalLicenseCheckSdkPayloadJumioKyxWorkflow> CREATOR = new Parcelable.Creator<DigitalLicenseCheckSdkPayloadJumioKyxWorkflow>() {
        @Override
        public DigitalLicenseCheckSdkPayloadJumioKyxWorkflow createFromParcel(Parcel in) {
            // A null string from the parcel is handed back as null without calling fromJSON.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DigitalLicenseCheckSdkPayloadJumioKyxWorkflow[] newArray(int size) {
            return new DigitalLicenseCheckSdkPayloadJumioKyxWorkflow[size];
        }
    };
}
