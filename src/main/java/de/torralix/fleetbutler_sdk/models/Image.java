/*
 * Holds three URL strings for one image as read from a JSON object, and is nested inside other
 * models such as Hero. fromJSON parses with the shared mapper, CREATOR rebuilds an instance from a
 * JSON string in a Parcel, and equals compares all three strings.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Image extends BaseModel {
    @JsonProperty("medium_url")
    public String mediumUrl;

    @JsonProperty("thumb_url")
    public String thumbUrl;

    @JsonProperty("url")
    public String url;

    public Image() {}

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!this.getClass().equals(obj.getClass()))
            { return false; }

        Image obj2 = (Image) obj;
        // All three URLs must match by content, and two nulls count as equal; Hero relies on this
        // when comparing its images.
        if((this.url == null && obj2.url == null) || (this.url != null && this.url.equals(obj2.url)))
            if((this.mediumUrl == null && obj2.mediumUrl == null) || (this.mediumUrl != null && this.mediumUrl.equals(obj2.mediumUrl)))
                if((this.thumbUrl == null && obj2.thumbUrl == null) || (this.thumbUrl != null && this.thumbUrl.equals(obj2.thumbUrl)))
                    { return true; }

        return false;
    }

    /**
     * Returns null for null input and for text Jackson cannot parse, since the IOException is
     * caught.
     */
    public static Image fromJSON(String in) {
        if(in == null) { return null; }
        try {
            return BaseModel.getObjectMapper().readValue(in, Image.class);
        } catch (IOException e) {
            return null;
        }
    }

    /* Implementation of Parcelable */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        // Expects the parcel to hold the image as one JSON string at the current read position.
        public Image createFromParcel(Parcel in) {
            String jsonString = in.readString();
            if(jsonString != null)
                { return Image.fromJSON(jsonString); }
            return null;
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
