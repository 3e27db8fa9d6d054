/*
 * Holds the list of message strings under the messages key of a JSON object, with fromJSON, parcel
 * support and value equality.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttributeError extends BaseModel {
    /**
     * Keeps messages in JSON order along with any duplicates, and both order and duplicates count
     * in equals.
     */
    @JsonProperty("messages")
    public List<String> messages;

    public AttributeError() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        AttributeError other = (AttributeError) o;
        // A null list equals only another null list, not an empty one.
        return ((this.messages == null && other.messages == null) || (this.messages != null && this.messages.equals(other.messages)));
    }

    public static AttributeError fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Null input and unreadable JSON both give null.
            return getObjectMapper().readValue(json, AttributeError.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AttributeError> CREATOR = new Parcelable.Creator<AttributeError>() {
        @Override
        public AttributeError createFromParcel(Parcel in) {
            // A null string from the parcel yields null without parsing.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public AttributeError[] newArray(int size) {
            return new AttributeError[size];
        }
    };
}
