/*
 * Holds one money value as delivered in JSON, together with its display text and VAT details, and
 * rebuilds it from a JSON string. fromJSON is the only parsing path and CREATOR reuses it, so a
 * Currency read from a Parcel must have been written there as one JSON string. JSON keys without a
 * matching field are skipped rather than failing the parse.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency extends BaseModel {

    /**
     * The source of the currency. Normally €, but it can also be $, ¥ etc.
     */
    @JsonProperty("currency")
    public String currency;

    /**
     * A nullable Integer, so an absent key stays null instead of becoming 0.
     */
    @JsonProperty("cents")
    public Integer cents;

    @JsonProperty("formatted")
    public String formatted;

    @JsonProperty("vat_rate")
    public Integer vatRate;

    @JsonProperty("vat_status")
    public EnumCurrencyVatStatus vatStatus;

    public Currency() {
    }


    /**
     * Equal only to an object of exactly the same runtime class whose five fields all match, with
     * null matching only null; so 1999 cents formatted as two different strings are not equal.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !this.getClass().equals(otherObject.getClass())) return false;
        Currency customObject = (Currency) otherObject;
        return
                (this.cents == null && customObject.cents == null || this.cents != null && this.cents.equals(customObject.cents)) &&
                        (this.formatted == null && customObject.formatted == null || this.formatted != null && this.formatted.equals(customObject.formatted)) &&
                        (this.currency == null && customObject.currency == null || this.currency != null && this.currency.equals(customObject.currency)) &&
                        (this.vatRate == null && customObject.vatRate == null || this.vatRate != null && this.vatRate.equals(customObject.vatRate)) &&
                        (this.vatStatus == null && customObject.vatStatus == null || this.vatStatus != null && this.vatStatus.equals(customObject.vatStatus))

                ;
    }

    /**
     * Gives null both for null input and for any text the mapper rejects with an IOException, so a
     * caller cannot tell absent input from malformed JSON.
     */
    public static Currency fromJSON(String json) {
        if (json == null) return null;
        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(json, Currency.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            String jsonString = in.readString();
            return jsonString != null ? Currency.fromJSON(jsonString) : null;
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
}
