/*
 * Wraps a single nested payload model read from JSON. fromJSON parses a string into it or returns
 * null, equals compares the one field null-safely, and the Parcel creator restores an instance by
 * reparsing a stored JSON string.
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
public class DigitalLicenseCheckSdkPayload extends BaseModel {

    // Attribute
    @JsonProperty("jumio_kyx")
    public DigitalLicenseCheckSdkPayloadJumioKyx jumioKyx;

    // Overridden methods
    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        DigitalLicenseCheckSdkPayload m = (DigitalLicenseCheckSdkPayload) obj;
        // With a single field, two payloads are equal when both nested objects are null or when
        // the nested model's equals accepts the other; one null and one present gives false.
        return (this.jumioKyx == null && m.jumioKyx == null) || (this.jumioKyx != null && this.jumioKyx.equals(m.jumioKyx));
    }

    // Json mapping
    public static DigitalLicenseCheckSdkPayload fromJSON(String jsonString) {
        if (jsonString == null)
            return null;

        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(jsonString, DigitalLicenseCheckSdkPayload.class);
        } catch (IOException e) {
            return null;
        }
    }
    // Parcelable
    public static final Parcelable.Creator<DigitalLicenseCheckSdkPayload> CREATOR = new Parcelable.Creator<DigitalLicenseCheckSdkPayload>() {
        @Override
        public DigitalLicenseCheckSdkPayload createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string yields null, and so does any string that fromJSON cannot parse, since
            // it catches the parse error and returns null.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DigitalLicenseCheckSdkPayload[] newArray(int size) {
            return new DigitalLicenseCheckSdkPayload[size];
        }
    };
}
