/*
 * Represents a user's profile and account state as JSON maps it. The shared mapper fills the
 * public fields from snake_case keys. fromJSON returns null instead of throwing, and the CREATOR
 * restores a user from the JSON string that the base class writes into a Parcel. equals compares
 * all eleven fields null-safely, the nested customer included.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("email")
    public String email;

    @JsonProperty("first_name")
    public String firstName;

    @JsonProperty("last_name")
    public String lastName;

    @JsonProperty("mobile_number")
    public String mobileNumber;

    @JsonProperty("license_number")
    public String licenseNumber;

    @JsonProperty("customer")
    public Customer customer;

    /**
     * Boxed, so null when the key is absent; equals treats null and false as different values.
     */
    @JsonProperty("confirmed")
    public Boolean confirmed;

    /**
     * Enum constants are singletons, so equals here amounts to an identity check.
     */
    @JsonProperty("newsletter_subscription_state")
    public EnumNewsletterSubscriptionState newsletterSubscriptionState;

    /**
     * Read and written by the shared mapper as ISO-8601 text with an offset, using the default
     * time zone on output. Date.equals compares instants, so 10:00 at +02:00 and 08:00 at UTC give
     * equal values.
     */
    @JsonProperty("next_license_check")
    public Date nextLicenseCheck;

    @JsonProperty("calendar_url")
    public String calendarUrl;

    public User() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        User other = (User) o;
        // String fields compare case-sensitively, so a first name "Jo" against "jo" makes two
        // users unequal even when every other field matches.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.email == null && other.email == null) || (this.email != null && this.email.equals(other.email))) &&
                ((this.firstName == null && other.firstName == null) || (this.firstName != null && this.firstName.equals(other.firstName))) &&
                ((this.lastName == null && other.lastName == null) || (this.lastName != null && this.lastName.equals(other.lastName))) &&
                ((this.mobileNumber == null && other.mobileNumber == null) || (this.mobileNumber != null && this.mobileNumber.equals(other.mobileNumber))) &&
                ((this.licenseNumber == null && other.licenseNumber == null) || (this.licenseNumber != null && this.licenseNumber.equals(other.licenseNumber))) &&
                ((this.customer == null && other.customer == null) || (this.customer != null && this.customer.equals(other.customer))) &&
                ((this.confirmed == null && other.confirmed == null) || (this.confirmed != null && this.confirmed.equals(other.confirmed))) &&
                ((this.newsletterSubscriptionState == null && other.newsletterSubscriptionState == null) || (this.newsletterSubscriptionState != null && this.newsletterSubscriptionState.equals(other.newsletterSubscriptionState))) &&
                ((this.nextLicenseCheck == null && other.nextLicenseCheck == null) || (this.nextLicenseCheck != null && this.nextLicenseCheck.equals(other.nextLicenseCheck))) &&
                ((this.calendarUrl == null && other.calendarUrl == null) || (this.calendarUrl != null && this.calendarUrl.equals(other.calendarUrl)));
    }

    public static User fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Both parse errors and binding errors end as IOException, and both are returned as
            // null.
            return getObjectMapper().readValue(json, User.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string, written when serialization failed, yields a null user.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
