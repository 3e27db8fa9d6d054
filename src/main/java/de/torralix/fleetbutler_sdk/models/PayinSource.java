/*
 * Describes one payin source read from JSON: its id, type, primary flag, availability and a
 * reason_for_unavailability string. Instances are rebuilt from JSON text or from an Android Parcel
 * holding one JSON string. PayinSourceResponse holds a list of these and relies on this equals
 * when it compares lists.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayinSource extends BaseModel {
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("type")
    public String type;

    /**
     * Boxed Boolean, so there are three states: true, false, and null when the key is absent.
     */
    @JsonProperty("primary")
    public Boolean primary;

    @JsonProperty("availability")
    public EnumPayinSourceAvailability availability;

    @JsonProperty("reason_for_unavailability")
    public String reasonForUnavailability;

    public PayinSource() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        PayinSource other = (PayinSource) o;
        // All five fields must match, each treating two nulls as equal; availability is compared
        // through its own equals.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.type == null && other.type == null) || (this.type != null && this.type.equals(other.type))) &&
                ((this.primary == null && other.primary == null) || (this.primary != null && this.primary.equals(other.primary))) &&
                ((this.availability == null && other.availability == null) || (this.availability != null && this.availability.equals(other.availability))) &&
                ((this.reasonForUnavailability == null && other.reasonForUnavailability == null) || (this.reasonForUnavailability != null && this.reasonForUnavailability.equals(other.reasonForUnavailability)));
    }

    public static PayinSource fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Returns null on any IOException, so one unreadable field discards the whole source
            // rather than leaving just that field null.
            return getObjectMapper().readValue(json, PayinSource.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PayinSource> CREATOR = new Parcelable.Creator<PayinSource>() {
        @Override
        public PayinSource createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public PayinSource[] newArray(int size) {
            return new PayinSource[size];
        }
    };
}
