/*
 * Models a parking area: its address, geometry, capacity, the vehicles tied to it and display
 * details, all mapped from JSON keys by Jackson. fromJSON is the single way an instance is built
 * here, used directly and by the creator, which reads one string from the parcel and parses it.
 * Lists and nested objects are parsed into their own model types, and equals compares every field,
 * relying on those types' own equals.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.EnumParkingAreaKind;
import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.models.LatLng;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * With unknown keys ignored, extra server fields do not make parsing fail and fromJSON return
 * null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiParking extends BaseModel {

    /**
     * Boxed like the other numbers here, so an absent key leaves null, which equals treats as
     * different from 0.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("town")
    public String town;

    @JsonProperty("zipcode")
    public String zipcode;

    @JsonProperty("street")
    public String street;

    @JsonProperty("street_number")
    public String streetNumber;

    /**
     * Compared with Float.equals, which works on the bit pattern: two NaN radii count as equal,
     * while 0.0 and -0.0 do not.
     */
    @JsonProperty("radius")
    public Float radius;

    /**
     * Has three states: null when the key is missing, otherwise true or false.
     */
    @JsonProperty("hint_required")
    public Boolean hintRequired;

    @JsonProperty("hint_examples")
    public String hintExamples;

    @JsonProperty("area_kind")
    public EnumParkingAreaKind areaKind;

    /**
     * List equality is element by element in order, so the same corner points listed starting from
     * a different point make two parkings unequal.
     */
    @JsonProperty("polygon")
    public List<LatLng> polygon;

    @JsonProperty("navigational_position")
    public Location navigationalPosition;

    @JsonProperty("center")
    public Location center;

    @JsonProperty("pickup_description")
    public String pickupDescription;

    @JsonProperty("return_description")
    public String returnDescription;

    /**
     * The Java name differs from the JSON key cars; renaming the field is harmless, but changing
     * the annotation changes which key is read.
     */
    @JsonProperty("cars")
    public List<GraphitiVehicle> vehicles;

    /**
     * Stored exactly as sent and kept separate from capacityCurrentlyFree; no relation between the
     * two values is enforced in this class.
     */
    @JsonProperty("capacity_max")
    public Integer capacityMax;

    @JsonProperty("capacity_currently_free")
    public Integer capacityCurrentlyFree;

    /**
     * Parsed as a nested Distance object; equals relies on Distance's own equals.
     */
    @JsonProperty("distance")
    public Distance distance;
    /**
     * Read from current_cars, a list separate from vehicles; both take part in equals, so two
     * parkings with the same cars but different current cars are unequal.
     */
    @JsonProperty("current_cars")
    public List<GraphitiVehicle> currentVehicles;

    @JsonProperty("locatable_cars_count")
    public Integer locatableCarsCount;

    @JsonProperty("image")
    public Image image;


    /**
     * Expects the parcel to carry the JSON text as one string; a null string gives a null parking.
     */
    public static final Parcelable.Creator<GraphitiParking> CREATOR = new Parcelable.Creator<GraphitiParking>() {
        @Override
        public GraphitiParking createFromParcel(Parcel source) { // Is called when unparcelable happens.
            String data = source.readString();
            if (data != null)
                return GraphitiParking.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiParking[] newArray(int size) {
            // Required by the Parcelable contract; every slot of the new array starts as null.
            return new GraphitiParking[size];
        }
    };

    /**
     * Any IOException from the mapper, including a mapping error on a field of the wrong type, is
     * swallowed and null is returned.
     */
    public static GraphitiParking fromJSON(String JSONSource)  {
        if (JSONSource == null)
            return null;
        try {
            return getObjectMapper().readValue(JSONSource, GraphitiParking.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Requires identical runtime classes, so a subclass instance never equals a plain parking,
        // which keeps the check symmetric.
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiParking parking = (GraphitiParking) o;

        // All 22 fields take part, checked in declaration order, and the first mismatch falls
        // through to false. A field added to the class but not to this chain is ignored, so two
        // parkings that differ only there compare equal.
        if ((id == null && parking.id == null) || (id != null && id.equals(parking.id)))
            if ((name == null && parking.name == null) || (name != null && name.equals(parking.name)))
                if ((town == null && parking.town == null) || (town != null && town.equals(parking.town)))
                    if ((zipcode == null && parking.zipcode == null) || (zipcode != null && zipcode.equals(parking.zipcode)))
                        if ((street == null && parking.street == null) || (street != null && street.equals(parking.street)))
                            if ((streetNumber == null && parking.streetNumber == null) || (streetNumber != null && streetNumber.equals(parking.streetNumber)))
                                if ((radius == null && parking.radius == null) || (radius != null && radius.equals(parking.radius)))
                                    if ((hintRequired == null && parking.hintRequired == null) || (hintRequired != null && hintRequired.equals(parking.hintRequired)))
                                        if ((hintExamples == null && parking.hintExamples == null) || (hintExamples != null && hintExamples.equals(parking.hintExamples)))
                                            if ((areaKind == null && parking.areaKind == null) || (areaKind != null && areaKind.equals(parking.areaKind)))
                                                if ((polygon == null && parking.polygon == null) || (polygon != null && polygon.equals(parking.polygon)))
                                                    if ((navigationalPosition == null && parking.navigationalPosition == null) || (navigationalPosition != null && navigationalPosition.equals(parking.navigationalPosition)))
                                                        if ((center == null && parking.center == null) || (center != null && center.equals(parking.center)))
                                                            if ((pickupDescription == null && parking.pickupDescription == null) || (pickupDescription != null && pickupDescription.equals(parking.pickupDescription)))
                                                                if ((returnDescription == null && parking.returnDescription == null) || (returnDescription != null && returnDescription.equals(parking.returnDescription)))
                                                                    if ((vehicles == null && parking.vehicles == null) || (vehicles != null && vehicles.equals(parking.vehicles)))
                                                                        if ((capacityMax == null && parking.capacityMax == null) || (capacityMax != null && capacityMax.equals(parking.capacityMax)))
                                                                            if ((capacityCurrentlyFree == null && parking.capacityCurrentlyFree == null) || (capacityCurrentlyFree != null && capacityCurrentlyFree.equals(parking.capacityCurrentlyFree)))
                                                                                if ((distance == null && parking.distance == null) || (distance != null && distance.equals(parking.distance)))
                                                                                    if ((currentVehicles == null && parking.currentVehicles == null) || (currentVehicles != null && currentVehicles.equals(parking.currentVehicles)))
                                                                                        if ((locatableCarsCount == null && parking.locatableCarsCount == null) || (locatableCarsCount != null && locatableCarsCount.equals(parking.locatableCarsCount)))
                                                                                            if ((image == null && parking.image == null) || (image != null && image.equals(parking.image)))
                                                                                                return true;

        return false;
    }

}
