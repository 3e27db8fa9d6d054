package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Describes an external customer id
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalCustomerId extends BaseModel {

    /**
     * Name of the external customer id
     */
    @JsonProperty("name")
    public String name;

    /**
     * Description of the external customer id
     */
    @JsonProperty("description")
    public String description;

    @Override
    public boolean equals(Object o) {
        // This uses getClass() rather than instanceof, so a subclass instance is never equal to an
        // ExternalCustomerId.
        if (o == null || getClass() != o.getClass()) return false;
        ExternalCustomerId that = (ExternalCustomerId) o;
        // Name and description both count. The same name with another description is a different
        // value.
        return (name == null ? that.name == null : name.equals(that.name)) && (description == null ? that.description == null : description.equals(that.description));
    }

    /**
     * Creates an {@link ExternalCustomerId externalcustomerid} from a JSON string. This method
     * is able to parse a JSON strings that look like this example:
     *
     * <pre>{@code {
     *   "name": "CustomerId",
     *   "description": "any description"
     * }
     * }</pre>
     *
     * @param jsonString JSON string representing an {@link ExternalCustomerId externalcustomerid}
     * @return An {@link ExternalCustomerId externalcustomerid} object or {@code null} if an error occurs while parsing the {@code jsonString}
     */
    public static ExternalCustomerId fromJSON(String jsonString) {
        // Null input returns null without calling the mapper. A parse failure also returns null.
        if (jsonString == null) return null;
        try {
            // Unknown keys are ignored because of the class annotation, and keys that are absent
            // leave their fields null.
            return getObjectMapper().readValue(jsonString, ExternalCustomerId.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<ExternalCustomerId> CREATOR = new Parcelable.Creator<ExternalCustomerId>() {
        @Override
        public ExternalCustomerId createFromParcel(Parcel in) {
            // The parcel is expected to hold the object as one JSON string. A null string or
            // unparsable content gives null.
            final String stringJson = in.readString();
            return stringJson != null ? ExternalCustomerId.fromJSON(stringJson) : null;
        }

        @Override
        public ExternalCustomerId[] newArray(int size) {
            // Parcel uses this to build typed arrays, and every slot starts as null.
            return new ExternalCustomerId[size];
        }
    };

}
