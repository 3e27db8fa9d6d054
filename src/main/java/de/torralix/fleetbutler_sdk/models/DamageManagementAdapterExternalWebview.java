/*
 * Holds the single url setting of an external webview, read from JSON, and compares instances by
 * that url. CREATOR reads one string from a Parcel and passes it to fromJSON, so the url travels
 * wrapped in JSON.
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
public class DamageManagementAdapterExternalWebview extends BaseModel {

    /**
     * Stored exactly as received; nothing here checks its format.
     */
    @JsonProperty("url")
    public String url;

    public DamageManagementAdapterExternalWebview() {
    }


    /**
     * Equal only when the other object is exactly this class and both urls are null or equal as
     * strings, which is case-sensitive.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !this.getClass().equals(otherObject.getClass())) return false;
        DamageManagementAdapterExternalWebview customObject = (DamageManagementAdapterExternalWebview) otherObject;
        return
                (this.url == null && customObject.url == null || this.url != null && this.url.equals(customObject.url))

                ;
    }

    /**
     * Null for null input or any IOException while parsing.
     */
    public static DamageManagementAdapterExternalWebview fromJSON(String json) {
        if (json == null) return null;
        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(json, DamageManagementAdapterExternalWebview.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DamageManagementAdapterExternalWebview> CREATOR = new Parcelable.Creator<DamageManagementAdapterExternalWebview>() {
        @Override
        public DamageManagementAdapterExternalWebview createFromParcel(Parcel in) {
            // A null string from the parcel returns null without parsing.
            String jsonString = in.readString();
            return jsonString != null ? DamageManagementAdapterExternalWebview.fromJSON(jsonString) : null;
        }

        @Override
        public DamageManagementAdapterExternalWebview[] newArray(int size) {
            return new DamageManagementAdapterExternalWebview[size];
        }
    };
}
