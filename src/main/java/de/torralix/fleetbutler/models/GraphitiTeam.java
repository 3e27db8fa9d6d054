/*
 * Carries a team's id, name, image and sharing schema as read from JSON by fromJSON, which the
 * Parcelable CREATOR also uses. Fields absent from the JSON stay null. Because equals treats two
 * nulls as equal, two partly filled teams with the same set fields compare equal.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.EnumSharingSchema;
import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Team as Graphiti returns it (teams, or included in bookings). Only the requested fields are set.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GraphitiTeam extends BaseModel {

    /**
     * The id is kept as the String the JSON supplies, so compare it with equals and not with ==.
     */
    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    /**
     * Image.equals decides whether two teams' images match in equals.
     */
    @JsonProperty("image")
    public Image image;

    @JsonProperty("sharing_schema")
    public EnumSharingSchema sharingSchema;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        GraphitiTeam graphitiTeam = (GraphitiTeam) theOther;
        // Compares id, name, image and sharingSchema in that order and stops at the first
        // mismatch.
        return ((this.id == null && graphitiTeam.id == null) || (this.id != null && this.id.equals(graphitiTeam.id)))
            && ((this.name == null && graphitiTeam.name == null) || (this.name != null && this.name.equals(graphitiTeam.name)))
            && ((this.image == null && graphitiTeam.image == null) || (this.image != null && this.image.equals(graphitiTeam.image)))
            && ((this.sharingSchema == null && graphitiTeam.sharingSchema == null) || (this.sharingSchema != null && this.sharingSchema.equals(graphitiTeam.sharingSchema)));
    }

    public static GraphitiTeam fromJSON(String theJson) {
        if (theJson == null) return null;
        // Returns null on null or unreadable JSON instead of throwing.
        try { return BaseModel.getObjectMapper().readValue(theJson, GraphitiTeam.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<GraphitiTeam> CREATOR = new Parcelable.Creator<GraphitiTeam>() {
        public GraphitiTeam createFromParcel(Parcel source) {
            // The parcel carries the object as one JSON string.
            String json = source.readString();
            // A null string from the parcel returns null without calling fromJSON.
            if (json != null) return GraphitiTeam.fromJSON(json);
            return null;
        }
        public GraphitiTeam[] newArray(int size) {
            return new GraphitiTeam[size];
        }
    };
}
