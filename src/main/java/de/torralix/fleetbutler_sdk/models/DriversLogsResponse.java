package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Describes a response to a drivers log request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriversLogsResponse extends BaseModel {

    /**
     * Pagination information
     */
    @JsonProperty("pagination")
    public Pagination pagination;

    /**
     * List of drivers logs
     */
    @JsonProperty("drivers_logs")
    public List<DriversLog> driversLogs;

    @Override
    public boolean equals(Object o) {
        // This uses getClass() rather than instanceof, so a subclass instance is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        DriversLogsResponse that = (DriversLogsResponse) o;
        // List.equals depends on order and compares entries with DriversLog.equals. The same logs
        // in another order make two responses unequal. Pagination is compared through its own
        // equals.
        return (pagination == null ? that.pagination == null : pagination.equals(that.pagination)) && (driversLogs == null ? that.driversLogs == null : driversLogs.equals(that.driversLogs));
    }

    /**
     * Creates a {@link DriversLogsResponse DriversLogsResponse} from a JSON string. This method
     * is able to parse a JSON strings that look like this example:
     *
     * <pre>{@code {
     *   "pagination": {
     *     "all_entries": 2,
     *     "per_page": 100,
     *     "current_page": 1
     *   },
     *   "drivers_logs": [
     *     {
     *       "id": 12,
     *       "from": "2018-11-11T00:17:36.485Z",
     *       "until": "2018-11-11T00:17:36.485Z",
     *       "km_start": 123456.0,
     *       "km_end": 123456.0,
     *       "distance": 123456.0,
     *       "purpose": "my DriversLog",
     *       "kind": "private",
     *       "route": "MyRoute",
     *       "incomplete": false
     *     },
     *     {...}
     *   ]
     * }
     * }</pre>
     *
     * @param jsonString JSON string representing an {@link DriversLogsResponse DriversLogsResponse}
     * @return An {@link DriversLogsResponse DriversLogsResponse}
     *         object or {@code null} if an error occurs while parsing the {@code jsonString}
     */
    public static DriversLogsResponse fromJSON(String jsonString) {
        // Null input returns null. Any parse failure, including in a nested log, also turns the
        // whole response into null.
        if (jsonString == null) return null;
        try {
            // Each entry of drivers_logs is parsed as a DriversLog, and unknown keys are ignored
            // at both levels.
            return getObjectMapper().readValue(jsonString, DriversLogsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DriversLogsResponse> CREATOR = new Parcelable.Creator<DriversLogsResponse>() {
        @Override
        public DriversLogsResponse createFromParcel(Parcel in) {
            // The whole response, with every log, travels as one JSON string. A null string or
            // unparsable content gives null.
            final String stringJson = in.readString();
            return stringJson != null ? DriversLogsResponse.fromJSON(stringJson) : null;
        }

        @Override
        public DriversLogsResponse[] newArray(int size) {
            return new DriversLogsResponse[size];
        }
    };

}
