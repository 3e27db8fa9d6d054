/*
 * Holds one page of team search results: a list of PublicTeam entries plus a Pagination object,
 * which Jackson fills from the "teams" and "pagination" keys. fromJSON parses a JSON string into
 * it, CREATOR reuses fromJSON when rebuilding from a Parcel, and equals compares both fields in a
 * null-safe way.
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
public class SearchTeamsResponse extends BaseModel {
    @JsonProperty("teams")
    public List<PublicTeam> teams;

    @JsonProperty("pagination")
    public Pagination pagination;


    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) return false;
        final SearchTeamsResponse searchTeamsResponse = (SearchTeamsResponse) o;
        // teams is compared with List.equals, so two responses match only when they hold equal
        // teams in the same order. The same teams in swapped order are unequal.
        return ((this.pagination == null && searchTeamsResponse.pagination == null) || (this.pagination != null && this.pagination.equals(searchTeamsResponse.pagination))) &&
               ((this.teams == null && searchTeamsResponse.teams == null) || (this.teams != null && this.teams.equals(searchTeamsResponse.teams)));
    }

    // The parcel carries the model as a JSON string
    public static final Parcelable.Creator<SearchTeamsResponse> CREATOR = new Parcelable.Creator<SearchTeamsResponse>() {
        @Override
        public SearchTeamsResponse createFromParcel(Parcel parcel) {
            String s = parcel.readString();
            return s != null ? fromJSON(s) : null;
        }

        @Override
        public SearchTeamsResponse[] newArray(int i) {
            return new SearchTeamsResponse[i];
        }
    };

    public static SearchTeamsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(json, SearchTeamsResponse.class);
        } catch (IOException e) {
            // Parse failures collapse to null, the same result as a null argument, so callers
            // cannot tell the two cases apart.
            return null;
        }
    }
}
