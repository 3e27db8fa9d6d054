/*
 * Holds a jwt string, a User and a list of Team objects, which Jackson fills from snake_case keys
 * such as "current_user" and "available_teams". An instance is built by fromJSON or, through
 * CREATOR, from a Parcel holding its JSON. equals compares all three fields in a null-safe way.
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
public class SignInResponse extends BaseModel {
    @JsonProperty("jwt")
    public String jwt;

    @JsonProperty("current_user")
    public User currentUser;

    @JsonProperty("available_teams")
    public List<Team> availableTeams;


    @Override
    public boolean equals(Object o) {
        // Only the exact same runtime class can match. currentUser then defers to User.equals, and
        // availableTeams uses List.equals, which requires equal teams in the same order.
        if (o == null || !this.getClass().equals(o.getClass())) return false;
        final SignInResponse signInResponse = (SignInResponse) o;
        return ((this.jwt == null && signInResponse.jwt == null) || (this.jwt != null && this.jwt.equals(signInResponse.jwt))) &&
               ((this.currentUser == null && signInResponse.currentUser == null) || (this.currentUser != null && this.currentUser.equals(signInResponse.currentUser))) &&
               ((this.availableTeams == null && signInResponse.availableTeams == null) || (this.availableTeams != null && this.availableTeams.equals(signInResponse.availableTeams)));
    }

    // The parcel carries the model as a JSON string
    public static final Parcelable.Creator<SignInResponse> CREATOR = new Parcelable.Creator<SignInResponse>() {
        @Override
        public SignInResponse createFromParcel(Parcel parcel) {
            String s = parcel.readString();
            return s != null ? fromJSON(s) : null;
        }

        @Override
        public SignInResponse[] newArray(int i) {
            return new SignInResponse[i];
        }
    };

    public static SignInResponse fromJSON(String json) {
        // Null input and any IOException from Jackson, such as malformed JSON or a value of the
        // wrong type for a field, both yield null.
        if (json == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(json, SignInResponse.class);
        } catch (IOException e) {
            return null;
        }
    }
}
