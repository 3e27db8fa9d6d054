/*
 * Holds two duration values attached to a penalty, kept as the raw strings from the JSON keys
 * minimum_delayed_duration and maximum_duration_to_start. It is parsed on its own by fromJSON or
 * as part of a penalty, and the creator parses a parceled JSON string back into it.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiPenaltyDurationPayload extends BaseModel {
    /**
     * Kept as text, not parsed into a time value, so equals compares spelling: two strings naming
     * the same length of time in different forms are unequal.
     */
    @JsonProperty("minimum_delayed_duration")
    public String minimumDelayedDuration;

    @JsonProperty("maximum_duration_to_start")
    public String maximumDurationToStart;


    public static final Parcelable.Creator<GraphitiPenaltyDurationPayload> CREATOR = new Parcelable.Creator<GraphitiPenaltyDurationPayload>() {
        @Override
        public GraphitiPenaltyDurationPayload createFromParcel(Parcel source) { // Is called when unparcelable happens.
            String data = source.readString();
            if (data != null)
                return GraphitiPenaltyDurationPayload.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiPenaltyDurationPayload[] newArray(int size) {
            return new GraphitiPenaltyDurationPayload[size];
        }
    };

    public static GraphitiPenaltyDurationPayload fromJSON(String JSONSource)  {
        if (JSONSource == null)
            return null;
        try {
            return getObjectMapper().readValue(JSONSource, GraphitiPenaltyDurationPayload.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiPenaltyDurationPayload gpdp = (GraphitiPenaltyDurationPayload) o;

        // Both fields must match, and a null matches only a null; for example, a payload with both
        // fields null and one with only one field set are unequal.
        if ((minimumDelayedDuration == null && gpdp.minimumDelayedDuration == null) || (minimumDelayedDuration != null && minimumDelayedDuration.equals(gpdp.minimumDelayedDuration)))
            if ((maximumDurationToStart == null && gpdp.maximumDurationToStart == null) || (maximumDurationToStart != null && maximumDurationToStart.equals(gpdp.maximumDurationToStart)))
                return true;

        return false;
    }
}
