/*
 * Pairs a title with a URL, parsed from a JSON object; Car keeps a list of these under
 * legal_documents.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment extends BaseModel {
    @JsonProperty("title")
    public String title;

    @JsonProperty("url")
    public String url;

    public Attachment() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        Attachment other = (Attachment) o;
        // Both strings must match exactly, with null equal only to null.
        return ((this.title == null && other.title == null) || (this.title != null && this.title.equals(other.title))) &&
                ((this.url == null && other.url == null) || (this.url != null && this.url.equals(other.url)));
    }

    public static Attachment fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Unknown keys are skipped, but malformed JSON makes the method return null.
            return getObjectMapper().readValue(json, Attachment.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            // Reads one JSON string from the parcel and parses it with fromJSON; a null string
            // yields null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
