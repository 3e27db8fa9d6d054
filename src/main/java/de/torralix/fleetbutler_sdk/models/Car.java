/*
 * Represents one vehicle: identity and label text, an Image and a Location, enum-typed vehicle
 * type, fuel type and charging state, booking permissions, an age requirement, two RFID slots, and
 * lists of insurances, attachments, features and bookable extras. Jackson fills the public fields
 * from the snake_case keys of one JSON object, skips keys the class does not declare, and parses
 * every nested type in the same pass. fromJSON and CREATOR are the two ways to obtain an instance,
 * and a parse error anywhere in the nested tree makes both yield null. equals then compares all 25
 * fields by value.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Car extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("license")
    public String license;

    @JsonProperty("label")
    public String label;

    @JsonProperty("description")
    public String description;

    /**
     * Parsed as a nested Image object in the same read.
     */
    @JsonProperty("image")
    public Image image;

    @JsonProperty("location")
    public Location location;

    /**
     * The JSON text must be a value EnumVehicleType accepts, or the whole car fails to parse.
     */
    @JsonProperty("vehicle_type")
    public EnumVehicleType vehicleType;

    /**
     * Same rule as vehicleType: the text must be a value EnumFuelType accepts.
     */
    @JsonProperty("fuel_type")
    public EnumFuelType fuelType;

    /**
     * A plain String, unlike the enum-typed vehicle and fuel types, so any text in the key is
     * taken as is.
     */
    @JsonProperty("exchange_type")
    public String exchangeType;

    /**
     * Boxed, so an absent fuel value stays null instead of reading as 0.
     */
    @JsonProperty("fuel")
    public Integer fuel;

    /**
     * An EnumOnOffState rather than a Boolean, so the JSON value must be text that enum accepts.
     */
    @JsonProperty("ev_charging")
    public EnumOnOffState evCharging;

    /**
     * Null means the key was absent, which is distinct from false.
     */
    @JsonProperty("has_fuel_charge_card")
    public Boolean hasFuelChargeCard;

    /**
     * A Calendar, so equals on two cars also compares its time zone and calendar settings, not
     * just the instant.
     */
    @JsonProperty("available_from")
    public Calendar availableFrom;

    /**
     * This flag and commercialBookingsAllowed are independent Boolean fields; each may be true,
     * false or null.
     */
    @JsonProperty("private_bookings_allowed")
    public Boolean privateBookingsAllowed;

    @JsonProperty("commercial_bookings_allowed")
    public Boolean commercialBookingsAllowed;

    /**
     * Boxed, so a missing age requirement stays null instead of reading as 0.
     */
    @JsonProperty("minimum_age_insurance_requirement")
    public Integer minimumAgeInsuranceRequirement;

    @JsonProperty("vehicle_usage_instructions_url")
    public String vehicleUsageInstructionsUrl;

    @JsonProperty("current_parking_hint")
    public String currentParkingHint;

    /**
     * There are two fixed RfidSlot fields rather than a list; each is null when its key is absent.
     */
    @JsonProperty("rfid_slot_1")
    public RfidSlot rfidSlot1;

    @JsonProperty("rfid_slot_2")
    public RfidSlot rfidSlot2;

    /**
     * Insurance entries are kept in JSON order, and that order counts in equals.
     */
    @JsonProperty("insurances")
    public List<Insurance> insurances;

    /**
     * Attachment entries, each a title and URL pair.
     */
    @JsonProperty("legal_documents")
    public List<Attachment> legalDocuments;

    @JsonProperty("car_features")
    public List<CarFeature> carFeatures;

    /**
     * Compared in equals like any other field, so the same car received with a different distance
     * value compares unequal.
     */
    @JsonProperty("distance")
    public Integer distance;

    @JsonProperty("bookable_extras")
    public List<BookableExtra> bookableExtras;

    public Car() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        Car other = (Car) o;
        // Each field matches when both sides are null or both are equal, and nested lists compare
        // element by element in order. So any change in one Insurance, Attachment, CarFeature or
        // BookableExtra entry makes two cars unequal.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.license == null && other.license == null) || (this.license != null && this.license.equals(other.license))) &&
                ((this.label == null && other.label == null) || (this.label != null && this.label.equals(other.label))) &&
                ((this.description == null && other.description == null) || (this.description != null && this.description.equals(other.description))) &&
                ((this.image == null && other.image == null) || (this.image != null && this.image.equals(other.image))) &&
                ((this.location == null && other.location == null) || (this.location != null && this.location.equals(other.location))) &&
                ((this.vehicleType == null && other.vehicleType == null) || (this.vehicleType != null && this.vehicleType.equals(other.vehicleType))) &&
                ((this.fuelType == null && other.fuelType == null) || (this.fuelType != null && this.fuelType.equals(other.fuelType))) &&
                ((this.exchangeType == null && other.exchangeType == null) || (this.exchangeType != null && this.exchangeType.equals(other.exchangeType))) &&
                ((this.fuel == null && other.fuel == null) || (this.fuel != null && this.fuel.equals(other.fuel))) &&
                ((this.evCharging == null && other.evCharging == null) || (this.evCharging != null && this.evCharging.equals(other.evCharging))) &&
                ((this.hasFuelChargeCard == null && other.hasFuelChargeCard == null) || (this.hasFuelChargeCard != null && this.hasFuelChargeCard.equals(other.hasFuelChargeCard))) &&
                ((this.availableFrom == null && other.availableFrom == null) || (this.availableFrom != null && this.availableFrom.equals(other.availableFrom))) &&
                ((this.privateBookingsAllowed == null && other.privateBookingsAllowed == null) || (this.privateBookingsAllowed != null && this.privateBookingsAllowed.equals(other.privateBookingsAllowed))) &&
                ((this.commercialBookingsAllowed == null && other.commercialBookingsAllowed == null) || (this.commercialBookingsAllowed != null && this.commercialBookingsAllowed.equals(other.commercialBookingsAllowed))) &&
                ((this.minimumAgeInsuranceRequirement == null && other.minimumAgeInsuranceRequirement == null) || (this.minimumAgeInsuranceRequirement != null && this.minimumAgeInsuranceRequirement.equals(other.minimumAgeInsuranceRequirement))) &&
                ((this.vehicleUsageInstructionsUrl == null && other.vehicleUsageInstructionsUrl == null) || (this.vehicleUsageInstructionsUrl != null && this.vehicleUsageInstructionsUrl.equals(other.vehicleUsageInstructionsUrl))) &&
                ((this.currentParkingHint == null && other.currentParkingHint == null) || (this.currentParkingHint != null && this.currentParkingHint.equals(other.currentParkingHint))) &&
                ((this.rfidSlot1 == null && other.rfidSlot1 == null) || (this.rfidSlot1 != null && this.rfidSlot1.equals(other.rfidSlot1))) &&
                ((this.rfidSlot2 == null && other.rfidSlot2 == null) || (this.rfidSlot2 != null && this.rfidSlot2.equals(other.rfidSlot2))) &&
                ((this.insurances == null && other.insurances == null) || (this.insurances != null && this.insurances.equals(other.insurances))) &&
                ((this.legalDocuments == null && other.legalDocuments == null) || (this.legalDocuments != null && this.legalDocuments.equals(other.legalDocuments))) &&
                ((this.carFeatures == null && other.carFeatures == null) || (this.carFeatures != null && this.carFeatures.equals(other.carFeatures))) &&
                ((this.distance == null && other.distance == null) || (this.distance != null && this.distance.equals(other.distance))) &&
                ((this.bookableExtras == null && other.bookableExtras == null) || (this.bookableExtras != null && this.bookableExtras.equals(other.bookableExtras)));
    }

    /**
     * Returns null both for null input and for text the inherited mapper cannot read, so callers
     * cannot tell the two cases apart from the result.
     */
    public static Car fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Nested images, locations, slots and list entries are all read here, and an
            // IOException from any of them is caught below.
            return getObjectMapper().readValue(json, Car.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            // Expects the whole car as one JSON string in the parcel; a null string gives a null
            // car without calling fromJSON.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        // Returns an array of the requested size with every entry null, for Android to fill.
        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };
}
