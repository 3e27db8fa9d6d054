/*
 * Maps one booking JSON object onto public fields through Jackson, skipping keys that have no
 * matching field, and offers value comparison and rebuilding from JSON. equals compares every
 * declared field, so two Booking objects match only if all 33 fields are pairwise both null or
 * equal, with nested models and lists compared through their own equals. fromJSON turns a JSON
 * string into a Booking with the mapper from getObjectMapper(), and returns null instead of
 * throwing when the input is null or cannot be read. CREATOR reads a single string from a Parcel
 * and passes it to fromJSON, so the Parcel must carry the booking as JSON text.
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

/**
 * Class that represents a single booking.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Booking extends BaseModel {

    @JsonProperty("id")
    public Integer id;
    @JsonProperty("car")
    public Car car;
    @JsonProperty("team_id")
    public Integer teamId;
    /**
     * from and until, like the other Calendar fields, are compared in equals through
     * Calendar.equals, which also weighs time zone and calendar settings, so the same instant held
     * in two different zones makes two bookings unequal.
     */
    @JsonProperty("from")
    public Calendar from;
    @JsonProperty("until")
    public Calendar until;
    @JsonProperty("updated_at")
    public Calendar updatedAt;
    @JsonProperty("device_data")
    public DeviceData deviceData;
    @JsonProperty("state")
    public EnumBookingState state;
    @JsonProperty("customer_reference")
    public String customerReference;
    @JsonProperty("requires_customer_reference")
    public Boolean requiresCustomerReference;
    @JsonProperty("requires_pin_to_start")
    public Boolean requiresPinToStart;
    @JsonProperty("is_private")
    public Boolean isPrivate;
    @JsonProperty("return_requirements")
    public ReturnRequirement returnRequirements;
    @JsonProperty("cost_center")
    public CostCenter costCenter;
    @JsonProperty("pricing")
    public Pricing pricing;
    /**
     * Filled from its own JSON key even though it shares the Pricing type with pricing; equals
     * checks the two fields independently.
     */
    @JsonProperty("real_time_pricing")
    public Pricing realTimePricing;
    @JsonProperty("car_state")
    public CarState carState;
    /**
     * Float fields are compared with Float.equals, which works on bit patterns: two NaN values
     * count as equal, while 0.0f and -0.0f do not.
     */
    @JsonProperty("start_mileage")
    public Float startMileage;
    @JsonProperty("planned_distance")
    public Float plannedDistance;
    @JsonProperty("damage_management_adapter")
    public DamageManagementAdapter damageManagementAdapter;
    @JsonProperty("startable_at")
    public Calendar startableAt;
    @JsonProperty("latest_startable_at")
    public Calendar latestStartableAt;
    @JsonProperty("drivers_log_count")
    public Integer driversLogCount;
    @JsonProperty("drivers_log_active")
    public Boolean driversLogActive;
    @JsonProperty("incomplete_drivers_log_count")
    public Integer incompleteDriversLogCount;
    /**
     * Lists are compared in equals by List.equals, which is order-sensitive and calls each
     * element's equals, so a notification list [a, b] does not match [b, a].
     */
    @JsonProperty("notifications")
    public List<BookingNotification> notifications;
    @JsonProperty("calendar_url")
    public String calendarUrl;
    @JsonProperty("can_book_again")
    public Boolean canBookAgain;
    @JsonProperty("missing_return_requirements")
    public List<MissingReturnRequirement> missingReturnRequirements;
    @JsonProperty("booked_extras")
    public List<BookableExtra> bookedExtras;
    @JsonProperty("booking_actions")
    public List<BookingAction> bookingActions;
    @JsonProperty("pickup_location")
    public Location pickupLocation;
    @JsonProperty("return_location")
    public Location returnLocation;


    /**
     * Overwrite default equals method
     *
     * @param b Booking object to compare with current
     * @return boolean representing if objects are equal or not.
     */
    @Override
    public boolean equals(Object b) {
        // Requiring the exact class rather than instanceof keeps equals symmetric: a subclass
        // instance never equals a plain Booking, whichever side the call is made on.
        if (b == null || this.getClass() != b.getClass()) {
            return false;
        }
        Booking booking = (Booking) b;

        // Each check reads as (both null) or (this side non-null and equal), because && binds
        // tighter than ||; for example id 5 vs 5 passes, null vs null passes, null vs 5 fails both
        // branches, and 5 vs null fails because Integer.equals(null) is false.
        if (!(this.id == null && booking.id == null || (this.id != null && this.id.equals(booking.id)))) {
            return false;
        }

        // car, deviceData and the other nested models are compared with their own equals, so how
        // strict this check is depends on those classes.
        if (!(this.car == null && booking.car == null || (this.car != null && this.car.equals(booking.car)))) {
            return false;
        }

        if (!(this.teamId == null && booking.teamId == null || (this.teamId != null && this.teamId.equals(booking.teamId)))) {
            return false;
        }

        if (!(this.from == null && booking.from == null || (this.from != null && this.from.equals(booking.from)))) {
            return false;
        }

        if (!(this.until == null && booking.until == null || (this.until != null && this.until.equals(booking.until)))) {
            return false;
        }

        if (!(this.updatedAt == null && booking.updatedAt == null || (this.updatedAt != null && this.updatedAt.equals(booking.updatedAt)))) {
            return false;
        }

        if (!(this.deviceData == null && booking.deviceData == null || (this.deviceData != null && this.deviceData.equals(booking.deviceData)))) {
            return false;
        }

        // state holds an enum constant, and enum constants are singletons, so this equals check
        // amounts to an identity comparison.
        if (!(this.state == null && booking.state == null || (this.state != null && this.state.equals(booking.state)))) {
            return false;
        }

        if (!(this.customerReference == null && booking.customerReference == null || (this.customerReference != null && this.customerReference.equals(booking.customerReference)))) {
            return false;
        }

        if (!(this.requiresCustomerReference == null && booking.requiresCustomerReference == null || (this.requiresCustomerReference != null && this.requiresCustomerReference.equals(booking.requiresCustomerReference)))) {
            return false;
        }

        if (!(this.isPrivate == null && booking.isPrivate == null || (this.isPrivate != null && this.isPrivate.equals(booking.isPrivate)))) {
            return false;
        }

        if (!(this.returnRequirements == null && booking.returnRequirements == null || (this.returnRequirements != null && this.returnRequirements.equals(booking.returnRequirements)))) {
            return false;
        }

        if (!(this.costCenter == null && booking.costCenter == null || (this.costCenter != null && this.costCenter.equals(booking.costCenter)))) {
            return false;
        }

        if (!(this.pricing == null && booking.pricing == null || (this.pricing != null && this.pricing.equals(booking.pricing)))) {
            return false;
        }

        if (!(this.realTimePricing == null && booking.realTimePricing == null || (this.realTimePricing != null && this.realTimePricing.equals(booking.realTimePricing)))) {
            return false;
        }

        if (!(this.carState == null && booking.carState == null || (this.carState != null && this.carState.equals(booking.carState)))) {
            return false;
        }

        if (!(this.startMileage == null && booking.startMileage == null || (this.startMileage != null && this.startMileage.equals(booking.startMileage)))) {
            return false;
        }

        if (!(this.startableAt == null && booking.startableAt == null || (this.startableAt != null && this.startableAt.equals(booking.startableAt)))) {
            return false;
        }

        if (!(this.latestStartableAt == null && booking.latestStartableAt == null || (this.latestStartableAt != null && this.latestStartableAt.equals(booking.latestStartableAt)))) {
            return false;
        }

        if (!(this.incompleteDriversLogCount == null && booking.incompleteDriversLogCount == null || (this.incompleteDriversLogCount != null && this.incompleteDriversLogCount.equals(booking.incompleteDriversLogCount)))) {
            return false;
        }

        if (!(this.driversLogCount == null && booking.driversLogCount == null || (this.driversLogCount != null && this.driversLogCount.equals(booking.driversLogCount)))) {
            return false;
        }

        if (!(this.driversLogActive == null && booking.driversLogActive == null || (this.driversLogActive != null && this.driversLogActive.equals(booking.driversLogActive)))) {
            return false;
        }

        if (!(this.notifications == null && booking.notifications == null || (this.notifications != null && this.notifications.equals(booking.notifications)))) {
            return false;
        }

        if (!(this.plannedDistance == null && booking.plannedDistance == null || (this.plannedDistance != null && this.plannedDistance.equals(booking.plannedDistance)))) {
            return false;
        }

        if (!(this.canBookAgain == null && booking.canBookAgain == null || (this.canBookAgain != null && this.canBookAgain.equals(booking.canBookAgain)))) {
            return false;
        }

        if (!(this.requiresPinToStart == null && booking.requiresPinToStart == null || (this.requiresPinToStart != null && this.requiresPinToStart.equals(booking.requiresPinToStart)))) {
            return false;
        }

        if (!(this.missingReturnRequirements == null && booking.missingReturnRequirements == null || (this.missingReturnRequirements != null && this.missingReturnRequirements.equals(booking.missingReturnRequirements)))) {
            return false;
        }

        if (!(this.calendarUrl == null && booking.calendarUrl == null || (this.calendarUrl != null && this.calendarUrl.equals(booking.calendarUrl)))) {
            return false;
        }

        if (!(this.bookedExtras == null && booking.bookedExtras == null || (this.bookedExtras != null && this.bookedExtras.equals(booking.bookedExtras)))) {
            return false;
        }

        if (!(this.bookingActions == null && booking.bookingActions == null || (this.bookingActions != null && this.bookingActions.equals(booking.bookingActions)))) {
            return false;
        }

        if (!(this.pickupLocation == null && booking.pickupLocation == null || (this.pickupLocation != null && this.pickupLocation.equals(booking.pickupLocation)))) {
            return false;
        }

        if (!(this.returnLocation == null && booking.returnLocation == null || (this.returnLocation != null && this.returnLocation.equals(booking.returnLocation)))) {
            return false;
        }

        // The last field's test is returned directly, so reaching it means every earlier field
        // already matched; reordering the checks would not change the result, only how early a
        // mismatch returns.
        return (this.damageManagementAdapter == null && booking.damageManagementAdapter == null || (this.damageManagementAdapter != null && this.damageManagementAdapter.equals(booking.damageManagementAdapter)));
    }

    /**
     * Returns null both for null input and for any IOException from the mapper, such as malformed
     * JSON or a value that cannot be mapped to a field's type, so callers cannot tell these cases
     * apart and must null-check the result. Keys absent from the JSON leave their fields null, and
     * unknown keys are ignored through the class annotation.
     */
    public static Booking fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A JSON text consisting only of the literal null also comes back as null from
            // readValue.
            return getObjectMapper().readValue(json, Booking.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Rebuilds a Booking from a Parcel by reading one string and parsing it as JSON; a null string
     * or unparsable text gives a null element rather than an exception.
     */
    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            String json = in.readString();
            if (json != null) {
                return fromJSON(json);
            }
            return null;
        }

        @Override
        public Booking[] newArray(int size) {
            // Required by Parcelable.Creator; returns an array of the requested size with every
            // slot null.
            return new Booking[size];
        }
    };
}
