/*
 * Represents one booking read from JSON. It holds car and user ids, a team, from/until times,
 * actual start and end times, a state, pricing, car and device data, return requirements and
 * damage-management settings. Jackson builds the nested team and car (JSON key car, held in
 * vehicle) as GraphitiTeam and GraphitiVehicle. Equality is a deep comparison that defers to each
 * nested type's own equals. fromJSON and the Parcel CREATOR both build instances from a JSON
 * string and return null when none can be parsed.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.DamageManagementAdapter;
import de.torralix.fleetbutler_sdk.models.DeviceData;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.Pricing;
import de.torralix.fleetbutler_sdk.models.ReturnRequirement;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

/**
 * Keys without a matching field are skipped, so the JSON may carry more than these fields without
 * making fromJSON fail.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GraphitiBooking extends BaseModel {

    @JsonProperty("car_id")
    public String carId;

    @JsonProperty("car_state")
    public CarState carState;

    @JsonProperty("damage_management_adapter")
    public DamageManagementAdapter damageManagementAdapter;

    @JsonProperty("device_data")
    public DeviceData deviceData;

    @JsonProperty("ended_at")
    public Calendar endedAt;

    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("incomplete_drivers_log_count")
    public Integer incompleteDriversLogCount;

    @JsonProperty("pricing")
    public Pricing pricing;

    @JsonProperty("real_time_pricing")
    public Pricing realTimePricing;

    @JsonProperty("return_requirements")
    public ReturnRequirement returnRequirements;

    @JsonProperty("started_at")
    public Calendar startedAt;

    /**
     * This is read as its own key. Nothing in this class derives it from startedAt or from, so it
     * can disagree with them if the JSON does.
     */
    @JsonProperty("started_at_or_from")
    public Calendar startedAtOrFrom;

    @JsonProperty("state")
    public EnumBookingState state;

    @JsonProperty("team")
    public GraphitiTeam team;

    @JsonProperty("team_id")
    public Integer teamId;

    @JsonProperty("until")
    public Calendar until;

    @JsonProperty("user_id")
    public Integer userId;

    /**
     * The JSON key is car while the field is vehicle. The car's id arrives separately under car_id
     * in carId, and nothing here keeps the two consistent.
     */
    @JsonProperty("car")
    public GraphitiVehicle vehicle;

    /**
     * Checks all 19 fields joined with &&, so evaluation starts with id and stops at the first
     * mismatch. A field that is null on both sides counts as equal.
     */
    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        GraphitiBooking graphitiBooking = (GraphitiBooking) theOther;
        // Calendar.equals also compares time zone and other calendar settings. So 10:00 UTC
        // against 11:00 in a UTC+1 zone gives false even though both are the same instant.
        return ((this.id == null && graphitiBooking.id == null) || (this.id != null && this.id.equals(graphitiBooking.id)))
            && ((this.teamId == null && graphitiBooking.teamId == null) || (this.teamId != null && this.teamId.equals(graphitiBooking.teamId)))
            && ((this.from == null && graphitiBooking.from == null) || (this.from != null && this.from.equals(graphitiBooking.from)))
            && ((this.until == null && graphitiBooking.until == null) || (this.until != null && this.until.equals(graphitiBooking.until)))
            && ((this.startedAt == null && graphitiBooking.startedAt == null) || (this.startedAt != null && this.startedAt.equals(graphitiBooking.startedAt)))
            && ((this.endedAt == null && graphitiBooking.endedAt == null) || (this.endedAt != null && this.endedAt.equals(graphitiBooking.endedAt)))
            && ((this.state == null && graphitiBooking.state == null) || (this.state != null && this.state.equals(graphitiBooking.state)))
            && ((this.carId == null && graphitiBooking.carId == null) || (this.carId != null && this.carId.equals(graphitiBooking.carId)))
            && ((this.userId == null && graphitiBooking.userId == null) || (this.userId != null && this.userId.equals(graphitiBooking.userId)))
            && ((this.realTimePricing == null && graphitiBooking.realTimePricing == null) || (this.realTimePricing != null && this.realTimePricing.equals(graphitiBooking.realTimePricing)))
            && ((this.pricing == null && graphitiBooking.pricing == null) || (this.pricing != null && this.pricing.equals(graphitiBooking.pricing)))
            && ((this.carState == null && graphitiBooking.carState == null) || (this.carState != null && this.carState.equals(graphitiBooking.carState)))
            && ((this.incompleteDriversLogCount == null && graphitiBooking.incompleteDriversLogCount == null) || (this.incompleteDriversLogCount != null && this.incompleteDriversLogCount.equals(graphitiBooking.incompleteDriversLogCount)))
            && ((this.vehicle == null && graphitiBooking.vehicle == null) || (this.vehicle != null && this.vehicle.equals(graphitiBooking.vehicle)))
            && ((this.team == null && graphitiBooking.team == null) || (this.team != null && this.team.equals(graphitiBooking.team)))
            && ((this.deviceData == null && graphitiBooking.deviceData == null) || (this.deviceData != null && this.deviceData.equals(graphitiBooking.deviceData)))
            && ((this.returnRequirements == null && graphitiBooking.returnRequirements == null) || (this.returnRequirements != null && this.returnRequirements.equals(graphitiBooking.returnRequirements)))
            && ((this.startedAtOrFrom == null && graphitiBooking.startedAtOrFrom == null) || (this.startedAtOrFrom != null && this.startedAtOrFrom.equals(graphitiBooking.startedAtOrFrom)))
            && ((this.damageManagementAdapter == null && graphitiBooking.damageManagementAdapter == null) || (this.damageManagementAdapter != null && this.damageManagementAdapter.equals(graphitiBooking.damageManagementAdapter)));
    }

    /**
     * Returns null for null input and for any IOException during parsing. A booking whose nested
     * JSON fails to map therefore comes back as null, not partially filled.
     */
    public static GraphitiBooking fromJSON(String theJson) {
        if (theJson == null) return null;
        try { return BaseModel.getObjectMapper().readValue(theJson, GraphitiBooking.class); } catch (IOException e) { return null; }
    }

    /**
     * Restores a booking from a Parcel whose next string is its JSON. One parse rebuilds the whole
     * object graph, including the team and vehicle.
     */
    public static final Parcelable.Creator<GraphitiBooking> CREATOR = new Parcelable.Creator<GraphitiBooking>() {
        public GraphitiBooking createFromParcel(Parcel source) {
            String json = source.readString();
            if (json != null) return GraphitiBooking.fromJSON(json);
            return null;
        }
        public GraphitiBooking[] newArray(int size) {
            return new GraphitiBooking[size];
        }
    };
}
