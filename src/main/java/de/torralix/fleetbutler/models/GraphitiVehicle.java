/*
 * Holds a vehicle's fields as read from JSON. These cover identity (id, label, license),
 * appearance (image, vehicle type, fuel type), position (location, distance), and lists of
 * features and legal documents. fromJSON is the read path, which the CREATOR also uses to rebuild
 * an instance from a parceled JSON string, and it returns null rather than throwing. Fields whose
 * keys are absent stay null. equals compares all eleven fields, each pair equal when both are null
 * or equal by their own equals.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Attachment;
import de.torralix.fleetbutler_sdk.models.CarFeature;
import de.torralix.fleetbutler_sdk.models.EnumFuelType;
import de.torralix.fleetbutler_sdk.models.EnumVehicleType;
import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Vehicle as Graphiti returns it (cars, included in bookings and parkings). Only the requested
 * fields are set.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GraphitiVehicle extends BaseModel {

    /**
     * Graphiti ids are strings; GraphitiModelsHelper turns it into the SDK's Integer.
     */
    @JsonProperty("id")
    public String id;

    @JsonProperty("label")
    public String label;

    @JsonProperty("license")
    public String license;

    /**
     * Image.equals decides whether the images match in equals.
     */
    @JsonProperty("image")
    public Image image;

    @JsonProperty("fuel_type")
    public EnumFuelType fuelType;

    /**
     * Distance is a type of this package, and its equals decides the distance clause of equals.
     */
    @JsonProperty("distance")
    public Distance distance;

    @JsonProperty("location")
    public Location location;

    @JsonProperty("vehicle_type")
    public EnumVehicleType vehicleType;

    /**
     * List order counts in equals, so the same features in another order make two vehicles
     * unequal.
     */
    @JsonProperty("car_features")
    public List<CarFeature> carFeatures;

    /**
     * Compared in order with Attachment.equals, like carFeatures.
     */
    @JsonProperty("legal_documents")
    public List<Attachment> legalDocuments;

    /**
     * A plain String rather than an enum, so any value the JSON sends is kept as it is.
     */
    @JsonProperty("exchange_type")
    public String exchangeType;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        GraphitiVehicle graphitiVehicle = (GraphitiVehicle) theOther;
        // Each clause is null-safe, and one null against a value is a mismatch. The && chain stops
        // at the first field that differs.
        return ((this.id == null && graphitiVehicle.id == null) || (this.id != null && this.id.equals(graphitiVehicle.id)))
            && ((this.label == null && graphitiVehicle.label == null) || (this.label != null && this.label.equals(graphitiVehicle.label)))
            && ((this.license == null && graphitiVehicle.license == null) || (this.license != null && this.license.equals(graphitiVehicle.license)))
            && ((this.image == null && graphitiVehicle.image == null) || (this.image != null && this.image.equals(graphitiVehicle.image)))
            && ((this.fuelType == null && graphitiVehicle.fuelType == null) || (this.fuelType != null && this.fuelType.equals(graphitiVehicle.fuelType)))
            && ((this.distance == null && graphitiVehicle.distance == null) || (this.distance != null && this.distance.equals(graphitiVehicle.distance)))
            && ((this.location == null && graphitiVehicle.location == null) || (this.location != null && this.location.equals(graphitiVehicle.location)))
            && ((this.vehicleType == null && graphitiVehicle.vehicleType == null) || (this.vehicleType != null && this.vehicleType.equals(graphitiVehicle.vehicleType)))
            && ((this.carFeatures == null && graphitiVehicle.carFeatures == null) || (this.carFeatures != null && this.carFeatures.equals(graphitiVehicle.carFeatures)))
            && ((this.legalDocuments == null && graphitiVehicle.legalDocuments == null) || (this.legalDocuments != null && this.legalDocuments.equals(graphitiVehicle.legalDocuments)))
            && ((this.exchangeType == null && graphitiVehicle.exchangeType == null) || (this.exchangeType != null && this.exchangeType.equals(graphitiVehicle.exchangeType)));
    }

    public static GraphitiVehicle fromJSON(String theJson) {
        if (theJson == null) return null;
        // Returns null on null or unreadable JSON instead of throwing.
        try { return BaseModel.getObjectMapper().readValue(theJson, GraphitiVehicle.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<GraphitiVehicle> CREATOR = new Parcelable.Creator<GraphitiVehicle>() {
        public GraphitiVehicle createFromParcel(Parcel source) {
            // The parcel carries the object as one JSON string.
            String json = source.readString();
            // A null string from the parcel returns null without parsing.
            if (json != null) return GraphitiVehicle.fromJSON(json);
            return null;
        }
        public GraphitiVehicle[] newArray(int size) {
            return new GraphitiVehicle[size];
        }
    };
}
