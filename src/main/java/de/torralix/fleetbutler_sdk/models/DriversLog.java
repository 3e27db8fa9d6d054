package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

/**
 * Object describing a drivers log
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriversLog extends BaseModel {

    /**
     * ID
     */
    @JsonProperty("id")
    public Integer id;

    /**
     * Drivers log start time
     */
    @JsonProperty("from")
    public Calendar from;

    /**
     * Drivers log end time
     */
    @JsonProperty("until")
    public Calendar until;

    /**
     * Drivers log mileage start
     */
    @JsonProperty("km_start")
    public Float kmStart;

    /**
     * Drivers log mileage end
     */
    @JsonProperty("km_end")
    public Float kmEnd;

    /**
     * Drivers log distance
     */
    @JsonProperty("distance")
    public Float distance;

    /**
     * Drivers log purpose
     */
    @JsonProperty("purpose")
    public String purpose;

    /**
     * Drivers log kind
     */
    @JsonProperty("kind")
    public EnumDriversLogKind kind;

    /**
     * Drivers log route
     */
    @JsonProperty("route")
    public String route;

    /**
     * Indicates if the drivers log is incomplete
     */
    @JsonProperty("incomplete")
    public Boolean incomplete;

    @Override
    public boolean equals(Object o) {
        // This uses getClass() rather than instanceof, so a subclass instance is never equal to a
        // DriversLog.
        if (o == null || getClass() != o.getClass()) return false;
        DriversLog that = (DriversLog) o;
        // Calendar.equals also compares the time zone and calendar settings, so two logs at the
        // same instant in different zones are unequal. Float.equals compares bit patterns, so NaN
        // equals NaN and 0.0 does not equal -0.0.
        return (id == null ? that.id == null : id.equals(that.id)) && (from == null ? that.from == null : from.equals(that.from)) && (until == null ? that.until == null : until.equals(that.until)) && (kmStart == null ? that.kmStart == null : kmStart.equals(that.kmStart)) && (kmEnd == null ? that.kmEnd == null : kmEnd.equals(that.kmEnd)) && (distance == null ? that.distance == null : distance.equals(that.distance)) && (purpose == null ? that.purpose == null : purpose.equals(that.purpose)) && (kind == null ? that.kind == null : kind.equals(that.kind)) && (route == null ? that.route == null : route.equals(that.route)) && (incomplete == null ? that.incomplete == null : incomplete.equals(that.incomplete));
    }

    /**
     * Creates a {@link DriversLog driverslog} from a JSON string. This method
     * is able to parse a JSON strings that look like this example:
     *
     * <pre>{@code {
     *   "id": 12,
     *   "from": "2018-11-11T00:17:36.485Z",
     *   "until": "2018-11-11T00:17:36.485Z",
     *   "km_start": 123456.0,
     *   "km_end": 123456.0,
     *   "distance": 123456.0,
     *   "purpose": "my DriversLog",
     *   "kind": "private",
     *   "route": "MyRoute",
     *   "incomplete": false
     * }
     * }</pre>
     *
     * @param jsonString JSON string representing a {@link DriversLog driverslog}
     * @return A {@link DriversLog driverslog} object or {@code null} if an error occurs while parsing the {@code jsonString}
     */
    public static DriversLog fromJSON(String jsonString) {
        // Null input returns null at once. Malformed JSON also ends as null instead of an
        // exception.
        if (jsonString == null) return null;
        try {
            // Keys missing from the JSON leave their fields null. Unknown keys are skipped because
            // of the class annotation.
            return getObjectMapper().readValue(jsonString, DriversLog.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DriversLog> CREATOR = new Parcelable.Creator<DriversLog>() {
        @Override
        public DriversLog createFromParcel(Parcel in) {
            // The log is read back from one JSON string. A null string or unparsable content gives
            // null.
            final String stringJson = in.readString();
            return stringJson != null ? DriversLog.fromJSON(stringJson) : null;
        }

        @Override
        public DriversLog[] newArray(int size) {
            // Parcel uses this to build typed arrays, and every slot starts as null.
            return new DriversLog[size];
        }
    };
}
