package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Describes a duration of time
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Duration extends BaseModel {

    /**
     * Duration of the period in seconds
     */
    @JsonProperty("seconds")
    public Integer seconds;

    /**
     * Duration of the period in text form
     */
    @JsonProperty("formatted")
    public String formatted;

    @Override
    public boolean equals(Object o) {
        // This uses getClass() rather than instanceof, so a subclass instance is never equal to a
        // Duration.
        if (o == null || getClass() != o.getClass()) return false;
        Duration that = (Duration) o;
        // Both fields must match. Equal seconds with different formatted text, for example 123
        // with two wordings, count as unequal.
        return (seconds == null ? that.seconds == null : seconds.equals(that.seconds)) && (formatted == null ? that.formatted == null : formatted.equals(that.formatted));
    }

    /**
     * Creates a {@link Duration duration} from a JSON string. This method
     * is able to parse a JSON strings that look like this example:
     *
     * <pre>{@code {
     *   "seconds": 123,
     *   "formatted": "in 3 months"
     * }
     * }</pre>
     *
     * @param jsonString JSON string representing a {@link Duration duration}
     * @return A {@link Duration duration} object or {@code null} if an error occurs while parsing the {@code jsonString}
     */
    public static Duration fromJSON(String jsonString) {
        // Null input returns null. Malformed JSON also returns null, which looks the same to the
        // caller.
        if (jsonString == null) return null;
        try {
            return getObjectMapper().readValue(jsonString, Duration.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel in) {
            // The duration is expected as one JSON string. A null string or unparsable content
            // yields null.
            final String stringJson = in.readString();
            return stringJson != null ? Duration.fromJSON(stringJson) : null;
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
