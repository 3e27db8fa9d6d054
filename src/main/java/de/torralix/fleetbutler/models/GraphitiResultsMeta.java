/*
 * Carries only the nested stats object, parsed from JSON by fromJSON or rebuilt from a parceled
 * JSON string by the creator. Equality depends on stats alone.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiResultsMeta extends BaseModel {
    /**
     * Parsed as a nested GraphitiResultsMetaStats object; comparing two metas relies on its
     * equals.
     */
    @JsonProperty("stats")
    public GraphitiResultsMetaStats stats;


    public static final Parcelable.Creator<GraphitiResultsMeta> CREATOR = new Parcelable.Creator<GraphitiResultsMeta>() {
        @Override
        public GraphitiResultsMeta createFromParcel(Parcel source) { // Is called when unparcelable happens.
            String data = source.readString();
            if (data != null)
                return GraphitiResultsMeta.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiResultsMeta[] newArray(int size) {
            return new GraphitiResultsMeta[size];
        }
    };

    /**
     * Returns null for null input and for JSON that fails to parse.
     */
    public static GraphitiResultsMeta fromJSON(String JSONSource)  {
        if (JSONSource == null)
            return null;
        try {
            return getObjectMapper().readValue(JSONSource, GraphitiResultsMeta.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiResultsMeta grm = (GraphitiResultsMeta) o;

        // Two metas with no stats are equal; a null on only one side makes them unequal.
        if ((stats == null && grm.stats == null) || (stats != null && stats.equals(grm.stats)))
            return true;

        return false;
    }
}
