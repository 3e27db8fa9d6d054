/*
 * Holds a team's id, name, image, signup_url and distance from JSON, and rebuilds instances from
 * JSON text or from an Android Parcel that carries the object as one JSON string. Unknown keys are
 * skipped, and missing ones leave their boxed or object fields null.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicTeam extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("image")
    public Image image;

    /**
     * The web page on which a new member signs up to the team.
     */
    @JsonProperty("signup_url")
    public String signupUrl;

    /**
     * Metres from the search's reference point to the team's nearest station; null when the
     * search had no reference point.
     */
    @JsonProperty("distance")
    public Double distance;

    public PublicTeam() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        PublicTeam other = (PublicTeam) o;
        // All five fields must match, with null matching only null. Distance uses Double.equals,
        // so NaN equals NaN and 0.0 differs from -0.0, and the image uses Image.equals.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name))) &&
                ((this.image == null && other.image == null) || (this.image != null && this.image.equals(other.image))) &&
                ((this.signupUrl == null && other.signupUrl == null) || (this.signupUrl != null && this.signupUrl.equals(other.signupUrl))) &&
                ((this.distance == null && other.distance == null) || (this.distance != null && this.distance.equals(other.distance)));
    }

    public static PublicTeam fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Any IOException, such as one from a distance that is not a number, returns null for
            // the whole team.
            return getObjectMapper().readValue(json, PublicTeam.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PublicTeam> CREATOR = new Parcelable.Creator<PublicTeam>() {
        @Override
        public PublicTeam createFromParcel(Parcel in) {
            // A null string in the parcel gives a null team without parsing.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public PublicTeam[] newArray(int size) {
            return new PublicTeam[size];
        }
    };
}
