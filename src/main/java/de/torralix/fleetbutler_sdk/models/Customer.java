/*
 * Carries a customer's contact data, postal address, tax identifiers, payment flags and birthday
 * as read from JSON, and compares two customers field by field. fromJSON builds each instance from
 * text, and CREATOR calls it after reading one string from a Parcel, so parcel transport works
 * only if the sender wrote the customer as JSON. All fields are nullable references, so a key
 * missing from the JSON leaves null rather than an empty string, zero or false, and unknown keys
 * are ignored.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Customer extends BaseModel {

    //Contact data
    @JsonProperty("first_name")
    public String firstName;

    @JsonProperty("last_name")
    public String lastName;

    @JsonProperty("email")
    public String email;

    //Address
    @JsonProperty("street")
    public String street;

    @JsonProperty("street_without_house_number")
    public String streetWithoutHouseNumber;

    @JsonProperty("house_number")
    public String houseNumber;

    @JsonProperty("address_addition")
    public String addressAddition;

    /**
     * Likewise independent of townWithoutPostalCode and postalCode; each is filled only from its
     * own JSON key.
     */
    @JsonProperty("town")
    public String town;

    @JsonProperty("town_without_postal_code")
    public String townWithoutPostalCode;

    @JsonProperty("postal_code")
    public String postalCode;

    @JsonProperty("country")
    public String country;

    //Other data
    @JsonProperty("phone_no")
    public String phoneNo;

    @JsonProperty("vat_id")
    public String vatId;

    @JsonProperty("tax_id")
    public String taxId;

    /**
     * Compared in order by equals, so the same strings in a different order make two customers
     * unequal.
     */
    @JsonProperty("additional_fields")
    public List<String> additionalFields;

    /**
     * Date equality is by millisecond instant, so two birthdays on the same day but at different
     * times of day are unequal.
     */
    @JsonProperty("birthday")
    public Date birthday;

    /**
     * The Boolean wrapper gives three states: true, false, and null when the key was absent; code
     * reading it must handle null before unboxing.
     */
    @JsonProperty("payments_configurable")
    public Boolean paymentsConfigurable;

    @JsonProperty("payment_configured")
    public Boolean paymentConfigured;

    @JsonProperty("region")
    public String region;

    @JsonProperty("disable_invoice_notification")
    public Boolean disableInvoiceNotification;


    public Customer() {
    }


    /**
     * Requires the exact same runtime class, then compares all twenty fields, where null equals
     * only null and everything else uses the field's own equals; the first mismatch ends the
     * check.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !this.getClass().equals(otherObject.getClass())) return false;
        Customer customObject = (Customer) otherObject;
        return
                (this.firstName == null && customObject.firstName == null || this.firstName != null && this.firstName.equals(customObject.firstName)) &&
                        (this.lastName == null && customObject.lastName == null || this.lastName != null && this.lastName.equals(customObject.lastName)) &&
                        (this.email == null && customObject.email == null || this.email != null && this.email.equals(customObject.email)) &&
                        (this.street == null && customObject.street == null || this.street != null && this.street.equals(customObject.street)) &&
                        (this.streetWithoutHouseNumber == null && customObject.streetWithoutHouseNumber == null || this.streetWithoutHouseNumber != null && this.streetWithoutHouseNumber.equals(customObject.streetWithoutHouseNumber)) &&
                        (this.houseNumber == null && customObject.houseNumber == null || this.houseNumber != null && this.houseNumber.equals(customObject.houseNumber)) &&
                        (this.addressAddition == null && customObject.addressAddition == null || this.addressAddition != null && this.addressAddition.equals(customObject.addressAddition)) &&
                        (this.town == null && customObject.town == null || this.town != null && this.town.equals(customObject.town)) &&
                        (this.townWithoutPostalCode == null && customObject.townWithoutPostalCode == null || this.townWithoutPostalCode != null && this.townWithoutPostalCode.equals(customObject.townWithoutPostalCode)) &&
                        (this.postalCode == null && customObject.postalCode == null || this.postalCode != null && this.postalCode.equals(customObject.postalCode)) &&
                        (this.country == null && customObject.country == null || this.country != null && this.country.equals(customObject.country)) &&
                        (this.phoneNo == null && customObject.phoneNo == null || this.phoneNo != null && this.phoneNo.equals(customObject.phoneNo)) &&
                        (this.vatId == null && customObject.vatId == null || this.vatId != null && this.vatId.equals(customObject.vatId)) &&
                        (this.taxId == null && customObject.taxId == null || this.taxId != null && this.taxId.equals(customObject.taxId)) &&
                        (this.additionalFields == null && customObject.additionalFields == null || this.additionalFields != null && this.additionalFields.equals(customObject.additionalFields)) &&
                        (this.birthday == null && customObject.birthday == null || this.birthday != null && this.birthday.equals(customObject.birthday)) &&
                        (this.paymentsConfigurable == null && customObject.paymentsConfigurable == null || this.paymentsConfigurable != null && this.paymentsConfigurable.equals(customObject.paymentsConfigurable)) &&
                        (this.paymentConfigured == null && customObject.paymentConfigured == null || this.paymentConfigured != null && this.paymentConfigured.equals(customObject.paymentConfigured)) &&
                        (this.region == null && customObject.region == null || this.region != null && this.region.equals(customObject.region)) &&
                        (this.disableInvoiceNotification == null && customObject.disableInvoiceNotification == null || this.disableInvoiceNotification != null && this.disableInvoiceNotification.equals(customObject.disableInvoiceNotification))

                ;
    }

    /**
     * Returns null for null input and for any JSON the mapper rejects with an IOException, which
     * includes text that is not JSON at all.
     */
    public static Customer fromJSON(String json) {
        if (json == null) return null;
        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(json, Customer.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads exactly one string per customer; a null string yields null without calling fromJSON,
     * and a malformed one yields null through fromJSON.
     */
    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            String jsonString = in.readString();
            return jsonString != null ? Customer.fromJSON(jsonString) : null;
        }

        // Returns an array of the requested size whose slots are all null.
        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
