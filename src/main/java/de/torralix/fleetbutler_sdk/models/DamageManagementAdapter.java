/*
 * Describes which damage-management integration applies, with its optional external webview
 * settings and a flag about advertising damage assessment, as parsed from JSON. Equality compares
 * the three fields one by one, and parcel transport carries one JSON string per instance through
 * fromJSON.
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
public class DamageManagementAdapter extends BaseModel {

    /**
     * Stays null when the JSON has no type key, so callers switching on it must handle null first.
     */
    @JsonProperty("type")
    public EnumDamageManagementAdapterTypes type;

    /**
     * Nested object parsed in the same readValue call; null when the key is absent or null in the
     * JSON.
     */
    @JsonProperty("external_webview")
    public DamageManagementAdapterExternalWebview externalWebview;

    @JsonProperty("advertise_damage_assessment")
    public Boolean advertiseDamageAssessment;

    public DamageManagementAdapter() {
    }


    /**
     * Exact runtime class required; type, externalWebview (through its own equals, which compares
     * url) and the flag must all match.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !this.getClass().equals(otherObject.getClass())) return false;
        DamageManagementAdapter customObject = (DamageManagementAdapter) otherObject;
        return
                (this.type == null && customObject.type == null || this.type != null && this.type.equals(customObject.type)) &&
                        (this.externalWebview == null && customObject.externalWebview == null || this.externalWebview != null && this.externalWebview.equals(customObject.externalWebview)) &&
                        (this.advertiseDamageAssessment == null && customObject.advertiseDamageAssessment == null || this.advertiseDamageAssessment != null && this.advertiseDamageAssessment.equals(customObject.advertiseDamageAssessment))

                ;
    }

    /**
     * Null for null input or on any IOException from the mapper.
     */
    public static DamageManagementAdapter fromJSON(String json) {
        if (json == null) return null;
        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(json, DamageManagementAdapter.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DamageManagementAdapter> CREATOR = new Parcelable.Creator<DamageManagementAdapter>() {
        @Override
        public DamageManagementAdapter createFromParcel(Parcel in) {
            String jsonString = in.readString();
            return jsonString != null ? DamageManagementAdapter.fromJSON(jsonString) : null;
        }

        @Override
        public DamageManagementAdapter[] newArray(int size) {
            return new DamageManagementAdapter[size];
        }
    };
}
