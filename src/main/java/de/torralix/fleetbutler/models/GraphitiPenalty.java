/*
 * Models a penalty with an id, title, description, an amount, a reason and a nested duration
 * payload, all read from JSON. fromJSON parses a whole penalty in one pass, payload object
 * included, and the creator rebuilds one from a parceled JSON string the same way. Equality
 * compares all six fields and descends into the payload's equals.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Currency;
import de.torralix.fleetbutler_sdk.models.EnumPenaltyReason;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiPenalty extends BaseModel {
    @JsonProperty("id")
    public String id;

    @JsonProperty("title")
    public String title;

    @JsonProperty("description")
    public String description;

    /**
     * Parsed as a nested Currency object; equality here uses Currency's own equals.
     */
    @JsonProperty("value")
    public Currency value;

    @JsonProperty("reason")
    public EnumPenaltyReason reason;

    /**
     * Filled from the payload key as a GraphitiPenaltyDurationPayload, which also ignores unknown
     * keys, so extra payload fields do not break parsing of the penalty.
     */
    @JsonProperty("payload")
    public GraphitiPenaltyDurationPayload payload;


    public static final Parcelable.Creator<GraphitiPenalty> CREATOR = new Parcelable.Creator<GraphitiPenalty>() {
        @Override
        public GraphitiPenalty createFromParcel(Parcel source) { // Is called when unparcelable happens.
            String data = source.readString();
            if (data != null)
                return GraphitiPenalty.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiPenalty[] newArray(int size) {
            return new GraphitiPenalty[size];
        }
    };

    /**
     * A failure anywhere, the payload included, makes the whole call return null, never a partly
     * filled penalty.
     */
    public static GraphitiPenalty fromJSON(String JSONSource)  {
        if (JSONSource == null)
            return null;
        try {
            return getObjectMapper().readValue(JSONSource, GraphitiPenalty.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Objects of different runtime classes are never equal.
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiPenalty gp = (GraphitiPenalty) o;

        if ((id == null && gp.id == null) || (id != null && id.equals(gp.id)))
            if ((title == null && gp.title == null) || (title != null && title.equals(gp.title)))
                if ((description == null && gp.description == null) || (description != null && description.equals(gp.description)))
                    if ((value == null && gp.value == null) || (value != null && value.equals(gp.value)))
                        if ((reason == null && gp.reason == null) || (reason != null && reason.equals(gp.reason)))
                            if ((payload == null && gp.payload == null) || (payload != null && payload.equals(gp.payload)))
                                return true;

        return false;
    }
}
