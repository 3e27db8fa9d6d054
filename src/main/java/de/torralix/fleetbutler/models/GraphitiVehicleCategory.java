/*
 * Holds a vehicle category's id, name, vehicle type and image as read from JSON. fromJSON does the
 * reading and returns null on null or unreadable input. The CREATOR rebuilds an instance from a
 * parceled JSON string through fromJSON. equals compares the four fields and counts two nulls as
 * equal.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.EnumVehicleType;
import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Vehicle category as Graphiti returns it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GraphitiVehicleCategory extends BaseModel {

    /**
     * A String id, so ids such as "7" and "07" are different values in equals.
     */
    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("vehicle_type")
    public EnumVehicleType vehicleType;

    /**
     * Image.equals decides whether two categories' images match.
     */
    @JsonProperty("image")
    public Image image;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        GraphitiVehicleCategory graphitiVehicleCategory = (GraphitiVehicleCategory) theOther;
        // Compares id, name, vehicleType and image in that order, null-safely, and stops at the
        // first mismatch.
        return ((this.id == null && graphitiVehicleCategory.id == null) || (this.id != null && this.id.equals(graphitiVehicleCategory.id)))
            && ((this.name == null && graphitiVehicleCategory.name == null) || (this.name != null && this.name.equals(graphitiVehicleCategory.name)))
            && ((this.vehicleType == null && graphitiVehicleCategory.vehicleType == null) || (this.vehicleType != null && this.vehicleType.equals(graphitiVehicleCategory.vehicleType)))
            && ((this.image == null && graphitiVehicleCategory.image == null) || (this.image != null && this.image.equals(graphitiVehicleCategory.image)));
    }

    public static GraphitiVehicleCategory fromJSON(String theJson) {
        if (theJson == null) return null;
        // Returns null on null or unreadable JSON instead of throwing.
        try { return BaseModel.getObjectMapper().readValue(theJson, GraphitiVehicleCategory.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<GraphitiVehicleCategory> CREATOR = new Parcelable.Creator<GraphitiVehicleCategory>() {
        public GraphitiVehicleCategory createFromParcel(Parcel source) {
            // The parcel carries the object as one JSON string.
            String json = source.readString();
            // A null string from the parcel returns null without calling fromJSON.
            if (json != null) return GraphitiVehicleCategory.fromJSON(json);
            return null;
        }
        public GraphitiVehicleCategory[] newArray(int size) {
            return new GraphitiVehicleCategory[size];
        }
    };
}
