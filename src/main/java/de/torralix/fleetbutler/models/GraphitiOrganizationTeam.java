/*
 * Describes a team as offered by an organization: an id, the nested team, whether the current user
 * belongs to it, and a signup URL for that user. Objects are built from JSON by fromJSON,
 * including when the creator reads one back from a parcel as a string, and equals compares all
 * four fields null-safely.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiOrganizationTeam extends BaseModel {

    @JsonProperty("id")
    public String id;

    @JsonProperty("team")
    public Team team;

    /**
     * Boxed, so a missing key stays null, which equals treats as different from false.
     */
    @JsonProperty("current_user_is_team_member")
    public Boolean currentUserIsTeamMember;

    @JsonProperty("current_user_signup_url")
    public String currentUserSignupUrl;


    public static final Parcelable.Creator<GraphitiOrganizationTeam> CREATOR = new Parcelable.Creator<GraphitiOrganizationTeam>() {
        @Override
        public GraphitiOrganizationTeam createFromParcel(Parcel source) { // Is called when unparcelable happens.
            // A null string means there is nothing to parse, so null is returned before the mapper
            // is reached.
            String data = source.readString();
            if (data != null)
                return GraphitiOrganizationTeam.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiOrganizationTeam[] newArray(int size) {
            return new GraphitiOrganizationTeam[size];
        }
    };

    public static GraphitiOrganizationTeam fromJSON(String JSONSource)  {
        if (JSONSource == null)
            return null;
        try {
            return getObjectMapper().readValue(JSONSource, GraphitiOrganizationTeam.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiOrganizationTeam go = (GraphitiOrganizationTeam) o;

        // Fields are checked in a different order than they are declared, with team last; the
        // result is the same, and team's part rests on Team's equals.
        if ((id == null && go.id == null) || (id != null && id.equals(go.id)))
            if ((currentUserIsTeamMember == null && go.currentUserIsTeamMember == null) || (currentUserIsTeamMember != null && currentUserIsTeamMember.equals(go.currentUserIsTeamMember)))
                if ((currentUserSignupUrl == null && go.currentUserSignupUrl == null) || (currentUserSignupUrl != null && currentUserSignupUrl.equals(go.currentUserSignupUrl)))
                    if ((team == null && go.team == null) || (team != null && team.equals(go.team)))
                        return true;

        return false;
    }
}
