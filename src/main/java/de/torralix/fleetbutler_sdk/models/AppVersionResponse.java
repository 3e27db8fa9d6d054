/*
 * Carries a recommended update action as an EnumAppUpdateAction and the URL of the update, read
 * from JSON by fromJSON or from a parcel through CREATOR.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersionResponse extends BaseModel {
    /**
     * The JSON text is turned into an EnumAppUpdateAction constant during parsing, so it must be a
     * value that enum accepts, or the whole read fails.
     */
    @JsonProperty("recommended_action")
    public EnumAppUpdateAction recommendedAction;

    @JsonProperty("app_update_url")
    public String appUpdateUrl;

    public AppVersionResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        AppVersionResponse other = (AppVersionResponse) o;
        // Both fields must match, each with null equal only to null.
        return ((this.recommendedAction == null && other.recommendedAction == null) || (this.recommendedAction != null && this.recommendedAction.equals(other.recommendedAction))) &&
                ((this.appUpdateUrl == null && other.appUpdateUrl == null) || (this.appUpdateUrl != null && this.appUpdateUrl.equals(other.appUpdateUrl)));
    }

    public static AppVersionResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Any IOException from the inherited mapper, including malformed JSON, turns into a
            // null result.
            return getObjectMapper().readValue(json, AppVersionResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AppVersionResponse> CREATOR = new Parcelable.Creator<AppVersionResponse>() {
        @Override
        public AppVersionResponse createFromParcel(Parcel in) {
            // Null in the parcel gives null back; otherwise the string goes through fromJSON.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public AppVersionResponse[] newArray(int size) {
            return new AppVersionResponse[size];
        }
    };
}
