/*
 * Wraps the single URL returned for a web login. It is parsed from JSON through the shared mapper,
 * compared by that URL alone, and crosses a Parcel as its JSON text.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebLoginResponse extends BaseModel {
    @JsonProperty("web_login_url")
    public String webLoginUrl;

    public WebLoginResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        WebLoginResponse other = (WebLoginResponse) o;
        // Two null URLs count as equal; otherwise String.equals applies, so URLs that differ only
        // in case or by a trailing slash are unequal.
        return ((this.webLoginUrl == null && other.webLoginUrl == null) || (this.webLoginUrl != null && this.webLoginUrl.equals(other.webLoginUrl)));
    }

    public static WebLoginResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getObjectMapper().readValue(json, WebLoginResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<WebLoginResponse> CREATOR = new Parcelable.Creator<WebLoginResponse>() {
        @Override
        public WebLoginResponse createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string means serialization failed and yields null. An object whose URL is
            // null writes an empty JSON object, because null fields are omitted, and it parses
            // back with the URL still null.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public WebLoginResponse[] newArray(int size) {
            return new WebLoginResponse[size];
        }
    };
}
