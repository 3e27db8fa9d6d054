/*
 * Holds a set of feature flags and two enum settings parsed from a JSON object, with one public
 * field per JSON key. fromJSON turns a JSON string into an instance through the shared object
 * mapper from BaseModel. The Parcelable CREATOR rebuilds an instance by reading one string from a
 * Parcel and passing it to fromJSON, so a parcel round trip depends on the model having been
 * written as a JSON string. equals compares every mapped field and treats two nulls as equal.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Unknown keys in the input are skipped instead of failing the parse, so payloads with extra keys
 * still load. Keys absent from the JSON leave their field null, so each Boolean here has three
 * states: true, false, or not sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureSet extends BaseModel {
    @JsonProperty("advertise_damage_assessment")
    public Boolean advertiseDamageAssessment;

    @JsonProperty("app_uses_station_based_map")
    public Boolean appUsesStationBasedMap;

    @JsonProperty("approval")
    public Boolean approval;

    @JsonProperty("carpooling")
    public Boolean carpooling;

    @JsonProperty("commercial_bookings")
    public Boolean commercialBookings;

    @JsonProperty("cost_centers")
    public Boolean costCenters;

    @JsonProperty("customer_reference")
    public Boolean customerReference;

    @JsonProperty("digital_license_check")
    public Boolean digitalLicenseCheck;

    @JsonProperty("drivers_log")
    public Boolean driversLog;

    @JsonProperty("enable_pin_security")
    public Boolean enablePinSecurity;

    @JsonProperty("enable_qr_code_vehicle_search")
    public Boolean enableQrCodeVehicleSearch;

    @JsonProperty("family_sharing_enabled")
    public Boolean familySharingEnabled;

    @JsonProperty("platform_payment_commercial")
    public Boolean platformPaymentCommercial;

    @JsonProperty("platform_payment_private")
    public Boolean platformPaymentPrivate;

    @JsonProperty("private_bookings")
    public Boolean privateBookings;

    @JsonProperty("requires_client_proximity_for_remote_unlock")
    public Boolean requiresClientProximityForRemoteUnlock;

    @JsonProperty("ridesharing")
    public Boolean ridesharing;

    /**
     * Unlike the flags around it, this is an enum: the mapper turns the JSON value into a constant
     * of EnumSelfRegistrationValue, and a missing key leaves it null.
     */
    @JsonProperty("self_registration")
    public EnumSelfRegistrationValue selfRegistration;

    @JsonProperty("sharing_schema")
    public EnumSharingSchema sharingSchema;

    @JsonProperty("station_based_map_shows_cars")
    public Boolean stationBasedMapShowsCars;

    @JsonProperty("station_based_map_shows_parkings")
    public Boolean stationBasedMapShowsParkings;

    /**
     * Jackson creates instances through this no-argument constructor and then assigns the
     * annotated public fields, so every field starts as null.
     */
    public FeatureSet() {}

    /**
     * Equality is value-based over all 21 mapped fields. The nested ifs reach return true only
     * when every field matches, and the first mismatch drops out to return false. A new field
     * added to the class needs its own level here, or equals will ignore it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // This is an exact class match rather than instanceof, so a subclass instance never equals
        // a FeatureSet, even with identical field values.
        if (!this.getClass().equals(obj.getClass()))
            { return false; }

        FeatureSet obj2 = (FeatureSet) obj;
        // Each level accepts a field when both sides are null or when this side's value equals the
        // other's; if only this side is null, the level fails. For example, driversLog null on one
        // side and Boolean.FALSE on the other is unequal, so a key that was not sent differs from
        // a key sent as false.
        if((this.driversLog == null && obj2.driversLog == null) || (this.driversLog != null && this.driversLog.equals(obj2.driversLog)))
            if((this.costCenters == null && obj2.costCenters == null) || (this.costCenters != null && this.costCenters.equals(obj2.costCenters)))
                if((this.customerReference == null && obj2.customerReference == null) || (this.customerReference != null && this.customerReference.equals(obj2.customerReference)))
                    if((this.approval == null && obj2.approval == null) || (this.approval != null && this.approval.equals(obj2.approval)))
                        if((this.platformPaymentPrivate == null && obj2.platformPaymentPrivate == null) || (this.platformPaymentPrivate != null && this.platformPaymentPrivate.equals(obj2.platformPaymentPrivate)))
                            if((this.platformPaymentCommercial == null && obj2.platformPaymentCommercial == null) || (this.platformPaymentCommercial != null && this.platformPaymentCommercial.equals(obj2.platformPaymentCommercial)))
                                if((this.privateBookings == null && obj2.privateBookings == null) || (this.privateBookings != null && this.privateBookings.equals(obj2.privateBookings)))
                                    if((this.commercialBookings == null && obj2.commercialBookings == null) || (this.commercialBookings != null && this.commercialBookings.equals(obj2.commercialBookings)))
                                        if((this.digitalLicenseCheck == null && obj2.digitalLicenseCheck == null) || (this.digitalLicenseCheck != null && this.digitalLicenseCheck.equals(obj2.digitalLicenseCheck)))
                                            if((this.ridesharing == null && obj2.ridesharing == null) || (this.ridesharing != null && this.ridesharing.equals(obj2.ridesharing)))
                                                if((this.enablePinSecurity == null && obj2.enablePinSecurity == null) || (this.enablePinSecurity != null && this.enablePinSecurity.equals(obj2.enablePinSecurity)))
                                                    if((this.appUsesStationBasedMap == null && obj2.appUsesStationBasedMap == null) || (this.appUsesStationBasedMap != null && this.appUsesStationBasedMap.equals(obj2.appUsesStationBasedMap)))
                                                        if((this.stationBasedMapShowsCars == null && obj2.stationBasedMapShowsCars == null) || (this.stationBasedMapShowsCars != null && this.stationBasedMapShowsCars.equals(obj2.stationBasedMapShowsCars)))
                                                            if((this.stationBasedMapShowsParkings == null && obj2.stationBasedMapShowsParkings == null) || (this.stationBasedMapShowsParkings != null && this.stationBasedMapShowsParkings.equals(obj2.stationBasedMapShowsParkings)))
                                                                if((this.familySharingEnabled == null && obj2.familySharingEnabled == null) || (this.familySharingEnabled != null && this.familySharingEnabled.equals(obj2.familySharingEnabled)))
                                                                    if((this.enableQrCodeVehicleSearch == null && obj2.enableQrCodeVehicleSearch == null) || (this.enableQrCodeVehicleSearch != null && this.enableQrCodeVehicleSearch.equals(obj2.enableQrCodeVehicleSearch)))
                                                                        if((this.requiresClientProximityForRemoteUnlock == null && obj2.requiresClientProximityForRemoteUnlock == null) || (this.requiresClientProximityForRemoteUnlock != null && this.requiresClientProximityForRemoteUnlock.equals(obj2.requiresClientProximityForRemoteUnlock)))
                                                                            if((this.selfRegistration == null && obj2.selfRegistration == null) || (this.selfRegistration != null && this.selfRegistration.equals(obj2.selfRegistration)))
                                                                                if((this.sharingSchema == null && obj2.sharingSchema == null) || (this.sharingSchema != null && this.sharingSchema.equals(obj2.sharingSchema)))
                                                                                    if((this.carpooling == null && obj2.carpooling == null) || (this.carpooling != null && this.carpooling.equals(obj2.carpooling)))
                                                                                        if((this.advertiseDamageAssessment == null && obj2.advertiseDamageAssessment == null) || (this.advertiseDamageAssessment != null && this.advertiseDamageAssessment.equals(obj2.advertiseDamageAssessment)))
                                                                                            { return true; }

        return false;
    }

    /**
     * Parses a JSON object into a FeatureSet with the mapper shared through BaseModel, and returns
     * null for null input.
     */
    public static FeatureSet fromJSON(String in) {
        if(in == null) { return null; }
        try {
            return BaseModel.getObjectMapper().readValue(in, FeatureSet.class);
        } catch (IOException e) {
            // Jackson reports malformed JSON or a type mismatch as an IOException subtype, which
            // is swallowed here. Callers therefore get null both for null input and for a failed
            // parse, and must check the result.
            return null;
        }
    }

    /* Implementation of Parcelable */
    public static final Parcelable.Creator<FeatureSet> CREATOR = new Parcelable.Creator<FeatureSet>() {
        // Reads a single string from the parcel and parses it as JSON. A null string yields null
        // rather than an instance, and unparsable text also yields null through fromJSON.
        public FeatureSet createFromParcel(Parcel in) {
            String jsonString = in.readString();
            if(jsonString != null)
                { return FeatureSet.fromJSON(jsonString); }
            return null;
        }

        // Part of the Parcelable.Creator contract: Android calls this to allocate a typed array of
        // the given size, filled with nulls.
        public FeatureSet[] newArray(int size) {
            return new FeatureSet[size];
        }
    };
}
