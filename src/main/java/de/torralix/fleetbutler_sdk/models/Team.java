/*
 * Describes a team as parsed from JSON, including three nested value types for its provider, its
 * user roles and its carpooling address. fromJSON and the CREATOR both go through the shared
 * mapper. A Parcel therefore carries the whole team, nested objects included, as one JSON string
 * and rebuilds it by parsing; fields that are null are left out of that string and come back null.
 * equals walks every field and descends into the nested types' own equals.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Team extends BaseModel {
    /**
     * Boxed: a missing key leaves null, and two teams that both lack an id compare equal on this
     * field.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("image")
    public Image image;

    @JsonProperty("features")
    public FeatureSet features;

    /**
     * Order matters for equality, because List.equals compares the cost centers position by
     * position.
     */
    @JsonProperty("cost_centers")
    public List<CostCenter> costCenters;

    @JsonProperty("default_booking_mode")
    public EnumDefaultBookingMode defaultBookingMode;

    @JsonProperty("suggested_booking_duration")
    public Duration suggestedBookingDuration;

    @JsonProperty("referral_message")
    public String referralMessage;

    @JsonProperty("license_check_info")
    public String licenseCheckInfo;

    @JsonProperty("subscription_management_url")
    public String subscriptionManagementUrl;

    @JsonProperty("invoices_url")
    public String invoicesUrl;

    @JsonProperty("provider")
    public Provider provider;

    @JsonProperty("user_roles")
    public UserRoles userRoles;

    @JsonProperty("carpooling_address")
    public CarpoolingAddress carpoolingAddress;

    public Team() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        Team other = (Team) o;
        // All fourteen clauses must hold. For example, two teams with id 5 and a null name still
        // need every remaining field to match, while a null name against "Ops" fails at the second
        // clause.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name))) &&
                ((this.image == null && other.image == null) || (this.image != null && this.image.equals(other.image))) &&
                ((this.features == null && other.features == null) || (this.features != null && this.features.equals(other.features))) &&
                ((this.costCenters == null && other.costCenters == null) || (this.costCenters != null && this.costCenters.equals(other.costCenters))) &&
                ((this.defaultBookingMode == null && other.defaultBookingMode == null) || (this.defaultBookingMode != null && this.defaultBookingMode.equals(other.defaultBookingMode))) &&
                ((this.suggestedBookingDuration == null && other.suggestedBookingDuration == null) || (this.suggestedBookingDuration != null && this.suggestedBookingDuration.equals(other.suggestedBookingDuration))) &&
                ((this.referralMessage == null && other.referralMessage == null) || (this.referralMessage != null && this.referralMessage.equals(other.referralMessage))) &&
                ((this.licenseCheckInfo == null && other.licenseCheckInfo == null) || (this.licenseCheckInfo != null && this.licenseCheckInfo.equals(other.licenseCheckInfo))) &&
                ((this.subscriptionManagementUrl == null && other.subscriptionManagementUrl == null) || (this.subscriptionManagementUrl != null && this.subscriptionManagementUrl.equals(other.subscriptionManagementUrl))) &&
                ((this.invoicesUrl == null && other.invoicesUrl == null) || (this.invoicesUrl != null && this.invoicesUrl.equals(other.invoicesUrl))) &&
                ((this.provider == null && other.provider == null) || (this.provider != null && this.provider.equals(other.provider))) &&
                ((this.userRoles == null && other.userRoles == null) || (this.userRoles != null && this.userRoles.equals(other.userRoles))) &&
                ((this.carpoolingAddress == null && other.carpoolingAddress == null) || (this.carpoolingAddress != null && this.carpoolingAddress.equals(other.carpoolingAddress)));
    }

    public static Team fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Malformed JSON, or a value that cannot bind to its field type, raises IOException
            // here and is returned as null.
            return getObjectMapper().readValue(json, Team.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string read from the parcel gives null without calling the parser.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    /**
     * Does not extend BaseModel and has no fromJSON or CREATOR of its own. It is built only while
     * the mapper reads the enclosing team, using the implicit no-argument constructor and the
     * public fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Provider {
        @JsonProperty("name")
        public String name;

        @JsonProperty("image")
        public Image image;

        @JsonProperty("newsletter_consent_text")
        public String newsletterConsentText;

        @Override
        public boolean equals(Object o) {
            // Exact-class check first; then name, image and consent text are compared with the
            // same null-safe clauses as the outer class.
            if (o == null || !this.getClass().equals(o.getClass())) {
                return false;
            }
            Provider other = (Provider) o;
            return ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name))) &&
                    ((this.image == null && other.image == null) || (this.image != null && this.image.equals(other.image))) &&
                    ((this.newsletterConsentText == null && other.newsletterConsentText == null) || (this.newsletterConsentText != null && this.newsletterConsentText.equals(other.newsletterConsentText)));
        }
    }

    /**
     * Holds a single Boolean flag, so null, true and false are three distinct states; two objects
     * match only when the flag is in the same state.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserRoles {
        @JsonProperty("carpooling")
        public Boolean carpooling;

        @Override
        public boolean equals(Object o) {
            if (o == null || !this.getClass().equals(o.getClass())) {
                return false;
            }
            UserRoles other = (UserRoles) o;
            return ((this.carpooling == null && other.carpooling == null) || (this.carpooling != null && this.carpooling.equals(other.carpooling)));
        }
    }

    /**
     * The address is compared with String.equals, so texts that differ only in case or spacing are
     * unequal.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CarpoolingAddress {
        @JsonProperty("address")
        public String address;

        @Override
        public boolean equals(Object o) {
            if (o == null || !this.getClass().equals(o.getClass())) {
                return false;
            }
            CarpoolingAddress other = (CarpoolingAddress) o;
            return ((this.address == null && other.address == null) || (this.address != null && this.address.equals(other.address)));
        }
    }
}
