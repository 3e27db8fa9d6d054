/*
 * Describes a charging outlet entry by plug type, a count and a power value, parsed from JSON by
 * Jackson. fromJSON and the Parcelable CREATOR share one parse path, and equals matches all three
 * fields with null-safe checks.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargingOutlet extends BaseModel {

    @JsonProperty("type")
    public EnumEVPlugType type;

    /**
     * Boxed Integer: an absent key stays null, which equals treats as different from 0.
     */
    @JsonProperty("count")
    public Integer count;

    @JsonProperty("power")
    public Integer power;

    public ChargingOutlet() {

    }

    public boolean equals(Object o) {
        if (o != null && getClass().equals(o.getClass())) {
            ChargingOutlet compObj = (ChargingOutlet) o;
            // Integer.equals compares values, so count 2 from two separate parses matches. Enum
            // constants compare by identity.
            return (this.count == null && compObj.count == null || this.count != null && this.count.equals(compObj.count)) &&
                    (this.power == null && compObj.power == null || this.power != null && this.power.equals(compObj.power)) &&
                    (this.type == null && compObj.type == null || this.type != null && this.type.equals(compObj.type));
        }
        return false;
    }

    /**
     * Returns null for null input or JSON the mapper rejects.
     */
    public static ChargingOutlet fromJSON(String jsonString) {
        if(jsonString == null) return null;
        try {
            return getObjectMapper().readValue(jsonString, ChargingOutlet.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads one string from the parcel; a null string or bad JSON gives null.
     */
    public static final Parcelable.Creator<ChargingOutlet> CREATOR = new Parcelable.Creator<ChargingOutlet>() {
        public ChargingOutlet createFromParcel(Parcel source) {
            String s = source.readString();
            if (s != null) {
                return ChargingOutlet.fromJSON(s);
            }
            return null;
        }

        public ChargingOutlet[] newArray(int size) {
            return new ChargingOutlet[size];
        }
    };
}
