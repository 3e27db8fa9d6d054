/*
 * Describes a sign-up configuration parsed from JSON. It holds identifiers and a token, text for
 * the sign-up flow, feature flags, prices as Currency objects, app and terms URLs, and nested
 * objects such as Referral, Family and TermsConditions. It also nests further SignUpSetting
 * entries under "sign_up_mandants", so one parsed object can form a tree of settings. fromJSON
 * builds the whole tree in a single Jackson call, CREATOR rebuilds it from the JSON string stored
 * in a Parcel, and equals walks every field, recursing into the nested list.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Because the annotation sits on the class, unknown keys are also skipped inside every nested
 * sign_up_mandants entry, since those entries are parsed as this same class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpSetting extends BaseModel {
    /**
     * Declared as Integer rather than int, so a missing or null "team_id" stays null instead of
     * becoming 0, and equals can tell the two cases apart.
     */
    @JsonProperty("team_id")
    public Integer teamId;

    @JsonProperty("name")
    public String name;

    @JsonProperty("team_token")
    public String teamToken;

    @JsonProperty("license_check_info")
    public String licenseCheckInfo;

    @JsonProperty("sign_up_description")
    public String signUpDescription;

    @JsonProperty("minimum_age_requirement")
    public Integer minimumAgeRequirement;

    /**
     * Holds child settings of this same type, which Jackson fills recursively with the same key
     * mapping. An empty JSON array gives an empty list, while a missing key leaves null, and
     * equals treats those two as different.
     */
    @JsonProperty("sign_up_mandants")
    public List<SignUpSetting> signUpMandants;

    @JsonProperty("external_customer_id")
    public ExternalCustomerId externalCustomerId;

    /**
     * This and the other Boolean fields use the wrapper type, so each can be true, false, or null
     * when its key is absent. equals treats null and false as different values.
     */
    @JsonProperty("license_number_required")
    public Boolean licenseNumberRequired;

    @JsonProperty("pool_provisionings_only")
    public Boolean poolProvisioningsOnly;

    @JsonProperty("feature_private_bookings")
    public Boolean featurePrivateBookings;

    @JsonProperty("feature_require_eula_acceptance_upon_signup")
    public Boolean featureRequireEulaAcceptanceUponSignup;

    /**
     * The Currency fields are compared through Currency.equals, so whether two amounts count as
     * equal follows that class's rules, not this one's.
     */
    @JsonProperty("signup_fee")
    public Currency signupFee;

    @JsonProperty("subscription_costs")
    public Currency subscriptionCosts;

    @JsonProperty("sign_up_campaign_value")
    public Currency signUpCampaignValue;

    @JsonProperty("sign_up_campaign_disclaimer")
    public String signUpCampaignDisclaimer;

    @JsonProperty("car_image")
    public Image carImage;

    @JsonProperty("provider_name")
    public String providerName;

    @JsonProperty("provider_terms_url")
    public String providerTermsUrl;

    @JsonProperty("mobile_app_url")
    public String mobileAppUrl;

    @JsonProperty("android_app_url")
    public String androidAppUrl;

    @JsonProperty("ios_app_url")
    public String iosAppUrl;

    @JsonProperty("referral")
    public Referral referral;

    @JsonProperty("family")
    public Family family;

    @JsonProperty("payment_method_handling_possible")
    public Boolean paymentMethodHandlingPossible;

    @JsonProperty("subscription_recurrence")
    public String subscriptionRecurrence;

    @JsonProperty("feature_skip_newsletter_for_signup")
    public Boolean featureSkipNewsletterForSignup;

    @JsonProperty("terms_and_conditions")
    public TermsConditions termsAndConditions;


    @Override
    public boolean equals(Object o) {
        // A null argument or an object of any other runtime class, a subclass included, returns
        // false before any field is read.
        if (o == null || !this.getClass().equals(o.getClass())) return false;
        final SignUpSetting signUpSetting = (SignUpSetting) o;
        // Every clause is null-safe: both null counts as equal, one null as unequal, and otherwise
        // the field's own equals decides. The && chain stops at the first mismatch; for example,
        // differing teamId values leave every later field unread. For signUpMandants, List.equals
        // calls this method on each pair of children in turn, so two trees match only when they
        // have equal children in the same order, all the way down.
        return ((this.teamId == null && signUpSetting.teamId == null) || (this.teamId != null && this.teamId.equals(signUpSetting.teamId))) &&
               ((this.name == null && signUpSetting.name == null) || (this.name != null && this.name.equals(signUpSetting.name))) &&
               ((this.teamToken == null && signUpSetting.teamToken == null) || (this.teamToken != null && this.teamToken.equals(signUpSetting.teamToken))) &&
               ((this.licenseCheckInfo == null && signUpSetting.licenseCheckInfo == null) || (this.licenseCheckInfo != null && this.licenseCheckInfo.equals(signUpSetting.licenseCheckInfo))) &&
               ((this.signUpDescription == null && signUpSetting.signUpDescription == null) || (this.signUpDescription != null && this.signUpDescription.equals(signUpSetting.signUpDescription))) &&
               ((this.minimumAgeRequirement == null && signUpSetting.minimumAgeRequirement == null) || (this.minimumAgeRequirement != null && this.minimumAgeRequirement.equals(signUpSetting.minimumAgeRequirement))) &&
               ((this.signUpMandants == null && signUpSetting.signUpMandants == null) || (this.signUpMandants != null && this.signUpMandants.equals(signUpSetting.signUpMandants))) &&
               ((this.externalCustomerId == null && signUpSetting.externalCustomerId == null) || (this.externalCustomerId != null && this.externalCustomerId.equals(signUpSetting.externalCustomerId))) &&
               ((this.licenseNumberRequired == null && signUpSetting.licenseNumberRequired == null) || (this.licenseNumberRequired != null && this.licenseNumberRequired.equals(signUpSetting.licenseNumberRequired))) &&
               ((this.poolProvisioningsOnly == null && signUpSetting.poolProvisioningsOnly == null) || (this.poolProvisioningsOnly != null && this.poolProvisioningsOnly.equals(signUpSetting.poolProvisioningsOnly))) &&
               ((this.featurePrivateBookings == null && signUpSetting.featurePrivateBookings == null) || (this.featurePrivateBookings != null && this.featurePrivateBookings.equals(signUpSetting.featurePrivateBookings))) &&
               ((this.featureRequireEulaAcceptanceUponSignup == null && signUpSetting.featureRequireEulaAcceptanceUponSignup == null) || (this.featureRequireEulaAcceptanceUponSignup != null && this.featureRequireEulaAcceptanceUponSignup.equals(signUpSetting.featureRequireEulaAcceptanceUponSignup))) &&
               ((this.signupFee == null && signUpSetting.signupFee == null) || (this.signupFee != null && this.signupFee.equals(signUpSetting.signupFee))) &&
               ((this.subscriptionCosts == null && signUpSetting.subscriptionCosts == null) || (this.subscriptionCosts != null && this.subscriptionCosts.equals(signUpSetting.subscriptionCosts))) &&
               ((this.signUpCampaignValue == null && signUpSetting.signUpCampaignValue == null) || (this.signUpCampaignValue != null && this.signUpCampaignValue.equals(signUpSetting.signUpCampaignValue))) &&
               ((this.signUpCampaignDisclaimer == null && signUpSetting.signUpCampaignDisclaimer == null) || (this.signUpCampaignDisclaimer != null && this.signUpCampaignDisclaimer.equals(signUpSetting.signUpCampaignDisclaimer))) &&
               ((this.carImage == null && signUpSetting.carImage == null) || (this.carImage != null && this.carImage.equals(signUpSetting.carImage))) &&
               ((this.providerName == null && signUpSetting.providerName == null) || (this.providerName != null && this.providerName.equals(signUpSetting.providerName))) &&
               ((this.providerTermsUrl == null && signUpSetting.providerTermsUrl == null) || (this.providerTermsUrl != null && this.providerTermsUrl.equals(signUpSetting.providerTermsUrl))) &&
               ((this.mobileAppUrl == null && signUpSetting.mobileAppUrl == null) || (this.mobileAppUrl != null && this.mobileAppUrl.equals(signUpSetting.mobileAppUrl))) &&
               ((this.androidAppUrl == null && signUpSetting.androidAppUrl == null) || (this.androidAppUrl != null && this.androidAppUrl.equals(signUpSetting.androidAppUrl))) &&
               ((this.iosAppUrl == null && signUpSetting.iosAppUrl == null) || (this.iosAppUrl != null && this.iosAppUrl.equals(signUpSetting.iosAppUrl))) &&
               ((this.referral == null && signUpSetting.referral == null) || (this.referral != null && this.referral.equals(signUpSetting.referral))) &&
               ((this.family == null && signUpSetting.family == null) || (this.family != null && this.family.equals(signUpSetting.family))) &&
               ((this.paymentMethodHandlingPossible == null && signUpSetting.paymentMethodHandlingPossible == null) || (this.paymentMethodHandlingPossible != null && this.paymentMethodHandlingPossible.equals(signUpSetting.paymentMethodHandlingPossible))) &&
               ((this.subscriptionRecurrence == null && signUpSetting.subscriptionRecurrence == null) || (this.subscriptionRecurrence != null && this.subscriptionRecurrence.equals(signUpSetting.subscriptionRecurrence))) &&
               ((this.featureSkipNewsletterForSignup == null && signUpSetting.featureSkipNewsletterForSignup == null) || (this.featureSkipNewsletterForSignup != null && this.featureSkipNewsletterForSignup.equals(signUpSetting.featureSkipNewsletterForSignup))) &&
               ((this.termsAndConditions == null && signUpSetting.termsAndConditions == null) || (this.termsAndConditions != null && this.termsAndConditions.equals(signUpSetting.termsAndConditions)));
    }

    // The parcel carries the model as a JSON string
    public static final Parcelable.Creator<SignUpSetting> CREATOR = new Parcelable.Creator<SignUpSetting>() {
        @Override
        public SignUpSetting createFromParcel(Parcel parcel) {
            // A null string yields null directly. Otherwise the whole tree, nested entries
            // included, is rebuilt by fromJSON.
            String s = parcel.readString();
            return s != null ? fromJSON(s) : null;
        }

        @Override
        public SignUpSetting[] newArray(int i) {
            // Returns an array of i null slots, which the Parcelable.Creator contract uses when
            // reading typed arrays of this model.
            return new SignUpSetting[i];
        }
    };

    /**
     * Null input and any IOException from Jackson both give null. Because nested entries are
     * parsed in the same call, one malformed child makes the whole result null instead of dropping
     * just that child.
     */
    public static SignUpSetting fromJSON(String json) {
        if (json == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(json, SignUpSetting.class);
        } catch (IOException e) {
            return null;
        }
    }
}
