/*
 * Holds only the image of a JSON car object, and every other key is ignored. Instances are rebuilt
 * from JSON text or from an Android Parcel that carries the object as one JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicCar extends BaseModel {
    @JsonProperty("image")
    public Image image;

    public PublicCar() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        PublicCar other = (PublicCar) o;
        // Equality is decided by Image.equals, and two cars with null images are equal.
        return ((this.image == null && other.image == null) || (this.image != null && this.image.equals(other.image)));
    }

    public static PublicCar fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Any IOException from parsing, including one inside the nested image, returns null.
            return getObjectMapper().readValue(json, PublicCar.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PublicCar> CREATOR = new Parcelable.Creator<PublicCar>() {
        @Override
        public PublicCar createFromParcel(Parcel in) {
            // The parcel's next string must be the full JSON of the car.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public PublicCar[] newArray(int size) {
            return new PublicCar[size];
        }
    };
}
