/*
 * Models an organization as an id, a name and an image, filled from JSON by Jackson. The creator
 * turns a parceled JSON string back into an object through fromJSON, and equals compares all three
 * fields, with a null matching only a null.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiOrganization extends BaseModel {

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    /**
     * Parsed as a nested object; its part in equals relies on Image's own equals.
     */
    @JsonProperty("image")
    public Image image;


    public static final Parcelable.Creator<GraphitiOrganization> CREATOR = new Parcelable.Creator<GraphitiOrganization>() {
        @Override
        public GraphitiOrganization createFromParcel(Parcel source) { // Is called when unparcelable happens.
            String data = source.readString();
            if (data != null)
                return GraphitiOrganization.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiOrganization[] newArray(int size) {
            return new GraphitiOrganization[size];
        }
    };

    /**
     * Null input and JSON that cannot be read or mapped both yield null rather than an exception.
     */
    public static GraphitiOrganization fromJSON(String JSONSource)  {
        if (JSONSource == null)
            return null;
        try {
            return getObjectMapper().readValue(JSONSource, GraphitiOrganization.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // organization, in either direction.
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiOrganization go = (GraphitiOrganization) o;

        if ((id == null && go.id == null) || (id != null && id.equals(go.id)))
            if ((name == null && go.name == null) || (name != null && name.equals(go.name)))
                if ((image == null && go.image == null) || (image != null && image.equals(go.image)))
                    return true;

        return false;
    }
}
