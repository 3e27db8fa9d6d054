/*
 * Maps the stats part of a list response to two levels, stats holding total and total holding
 * count, so a caller reads the number as total.count after a null check on each level. Both the
 * CREATOR and other callers read through fromJSON, and equals walks down both levels comparing
 * values.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * The stats of a Graphiti list response. stats[total]=count is answered as {"total": {"count": n}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiResultsMetaStats extends BaseModel {

    @JsonProperty("total")
    public GraphitiResultsMetaStatsTotal total;

    /**
     * Carries its own ignoreUnknown, so keys inside total other than count are skipped instead of
     * failing the read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GraphitiResultsMetaStatsTotal extends BaseModel {

        /**
         * An Integer, so {"total": {}} leaves count null, which differs from a count of 0.
         * {"total": {"count": 12}} gives 12.
         */
        @JsonProperty("count")
        public Integer count;

        @Override
        public boolean equals(Object o) {
            if (o == null || !getClass().equals(o.getClass()))
                return false;
            GraphitiResultsMetaStatsTotal t = (GraphitiResultsMetaStatsTotal) o;

            return (count == null && t.count == null) || (count != null && count.equals(t.count));
        }
    }

    public static final Parcelable.Creator<GraphitiResultsMetaStats> CREATOR = new Parcelable.Creator<GraphitiResultsMetaStats>() {
        @Override
        public GraphitiResultsMetaStats createFromParcel(Parcel source) { // Is called when unparcelable happens.
            String data = source.readString();
            // A null string from the parcel returns null directly, without parsing.
            if (data != null)
                return GraphitiResultsMetaStats.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiResultsMetaStats[] newArray(int size) {
            return new GraphitiResultsMetaStats[size];
        }
    };

    public static GraphitiResultsMetaStats fromJSON(String JSONSource)  {
        if (JSONSource == null)
            return null;
        try {
            return getObjectMapper().readValue(JSONSource, GraphitiResultsMetaStats.class);
        } catch (IOException e) {
            // Malformed JSON yields null, the same as null input.
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiResultsMetaStats grms = (GraphitiResultsMetaStats) o;

        // Delegates to GraphitiResultsMetaStatsTotal.equals, so two stats objects are equal when
        // both totals are null or both counts match, with null counts also matching.
        if ((total == null && grms.total == null) || (total != null && total.equals(grms.total)))
            return true;

        return false;
    }
}
