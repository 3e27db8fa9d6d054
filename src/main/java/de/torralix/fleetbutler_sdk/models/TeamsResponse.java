/*
 * Holds a page of teams with its pagination data and an optional suggested team, parsed through
 * the shared mapper and carried across a Parcel as JSON text. equals delegates to List.equals and
 * Team.equals, so two responses match only when their teams are equal and in the same order.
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
public class TeamsResponse extends BaseModel {
    @JsonProperty("teams")
    public List<Team> teams;

    @JsonProperty("pagination")
    public Pagination pagination;

    /**
     * A full Team compared through Team.equals; null matches only null.
     */
    @JsonProperty("suggested_team")
    public Team suggestedTeam;

    public TeamsResponse() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        TeamsResponse other = (TeamsResponse) o;
        return ((this.teams == null && other.teams == null) || (this.teams != null && this.teams.equals(other.teams))) &&
                ((this.pagination == null && other.pagination == null) || (this.pagination != null && this.pagination.equals(other.pagination))) &&
                ((this.suggestedTeam == null && other.suggestedTeam == null) || (this.suggestedTeam != null && this.suggestedTeam.equals(other.suggestedTeam)));
    }

    public static TeamsResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Returns null on malformed JSON as well as for a null argument; unknown keys are
            // skipped rather than failing the parse.
            return getObjectMapper().readValue(json, TeamsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<TeamsResponse> CREATOR = new Parcelable.Creator<TeamsResponse>() {
        @Override
        public TeamsResponse createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public TeamsResponse[] newArray(int size) {
            return new TeamsResponse[size];
        }
    };
}
