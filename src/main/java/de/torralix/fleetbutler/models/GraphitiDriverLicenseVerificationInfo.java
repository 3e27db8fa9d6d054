/*
 * Holds the driver's-licence verification state read from JSON. Jackson fills the public fields by
 * their snake_case keys and skips keys the class does not name. fromJSON is the single read path,
 * and the Parcelable CREATOR goes through it, so a parcel holding unreadable JSON comes back as
 * null just as a parcel holding null does. equals compares all seven fields value by value and
 * counts two nulls as equal.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

/**
 * State of the user's driver's licence verification (driver_license_verifications/info),
 * for the selected team or the one given to forTeam.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GraphitiDriverLicenseVerificationInfo extends BaseModel {

    @JsonProperty("current_driver_license_verification_status")
    public EnumGraphitiCurrentDriverLicenseVerificationStatus currentDriverLicenseVerificationStatus;

    /**
     * Null when no verification was ever attempted.
     */
    @JsonProperty("latest_driver_license_verification_status")
    public EnumGraphitiLatestDriverLicenseVerificationStatus latestDriverLicenseVerificationStatus;

    /**
     * An Integer rather than an int, so a missing key stays null and can be told apart from zero
     * attempts left.
     */
    @JsonProperty("remaining_number_of_attempts")
    public Integer remainingNumberOfAttempts;

    /**
     * Absent keys leave this and the other Calendar fields null. Any date text present is parsed
     * by the shared object mapper from BaseModel.
     */
    @JsonProperty("next_verification_due_at")
    public Calendar nextVerificationDueAt;

    @JsonProperty("next_verification_allowed_from")
    public Calendar nextVerificationAllowedFrom;

    @JsonProperty("last_action_at")
    public Calendar lastActionAt;

    @JsonProperty("last_rejection_reason")
    public String lastRejectionReason;

    @Override
    public boolean equals(Object theOther) {
        // getClass() is used rather than instanceof, so an instance of a subclass is never equal
        // to an instance of this class, and equals stays symmetric.
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        GraphitiDriverLicenseVerificationInfo info = (GraphitiDriverLicenseVerificationInfo) theOther;
        // Each clause is null-safe: two nulls match, and one null against a value does not.
        // Calendar.equals also compares time zone and calendar settings, so two Calendars for the
        // same instant in different zones are unequal.
        return ((this.currentDriverLicenseVerificationStatus == null && info.currentDriverLicenseVerificationStatus == null) || (this.currentDriverLicenseVerificationStatus != null && this.currentDriverLicenseVerificationStatus.equals(info.currentDriverLicenseVerificationStatus)))
            && ((this.latestDriverLicenseVerificationStatus == null && info.latestDriverLicenseVerificationStatus == null) || (this.latestDriverLicenseVerificationStatus != null && this.latestDriverLicenseVerificationStatus.equals(info.latestDriverLicenseVerificationStatus)))
            && ((this.remainingNumberOfAttempts == null && info.remainingNumberOfAttempts == null) || (this.remainingNumberOfAttempts != null && this.remainingNumberOfAttempts.equals(info.remainingNumberOfAttempts)))
            && ((this.nextVerificationDueAt == null && info.nextVerificationDueAt == null) || (this.nextVerificationDueAt != null && this.nextVerificationDueAt.equals(info.nextVerificationDueAt)))
            && ((this.nextVerificationAllowedFrom == null && info.nextVerificationAllowedFrom == null) || (this.nextVerificationAllowedFrom != null && this.nextVerificationAllowedFrom.equals(info.nextVerificationAllowedFrom)))
            && ((this.lastActionAt == null && info.lastActionAt == null) || (this.lastActionAt != null && this.lastActionAt.equals(info.lastActionAt)))
            && ((this.lastRejectionReason == null && info.lastRejectionReason == null) || (this.lastRejectionReason != null && this.lastRejectionReason.equals(info.lastRejectionReason)));
    }

    public static GraphitiDriverLicenseVerificationInfo fromJSON(String theJson) {
        if (theJson == null) return null;
        // Returns null on null or unreadable JSON instead of throwing.
        try { return BaseModel.getObjectMapper().readValue(theJson, GraphitiDriverLicenseVerificationInfo.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<GraphitiDriverLicenseVerificationInfo> CREATOR = new Parcelable.Creator<GraphitiDriverLicenseVerificationInfo>() {
        public GraphitiDriverLicenseVerificationInfo createFromParcel(Parcel source) {
            // The parcel carries the object as one JSON string.
            String json = source.readString();
            // A null string from the parcel returns null at once without calling fromJSON.
            if (json != null) return GraphitiDriverLicenseVerificationInfo.fromJSON(json);
            return null;
        }
        public GraphitiDriverLicenseVerificationInfo[] newArray(int size) {
            // The array slots start as null.
            return new GraphitiDriverLicenseVerificationInfo[size];
        }
    };
}
