/*
 * Holds an overline, a slogan and two images parsed from JSON; the same mapper builds the nested
 * Image objects when fromJSON reads the outer object. The Parcelable CREATOR reads one string from
 * a Parcel and hands it to fromJSON. equals compares all four fields, with two nulls counting as
 * equal.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Hero extends BaseModel {
    @JsonProperty("cars_image")
    public Image carsImage;

    @JsonProperty("hero_image")
    public Image heroImage;

    @JsonProperty("overline")
    public String overline;

    @JsonProperty("slogan")
    public String slogan;

    public Hero() {}

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!this.getClass().equals(obj.getClass()))
            { return false; }

        Hero obj2 = (Hero) obj;
        // The two Image fields are compared through Image.equals, which checks url, mediumUrl and
        // thumbUrl. Two heroes whose images were parsed separately but hold identical URLs are
        // therefore equal.
        if((this.heroImage == null && obj2.heroImage == null) || (this.heroImage != null && this.heroImage.equals(obj2.heroImage)))
            if((this.overline == null && obj2.overline == null) || (this.overline != null && this.overline.equals(obj2.overline)))
                if((this.slogan == null && obj2.slogan == null) || (this.slogan != null && this.slogan.equals(obj2.slogan)))
                    if((this.carsImage == null && obj2.carsImage == null) || (this.carsImage != null && this.carsImage.equals(obj2.carsImage)))
                        { return true; }

        return false;
    }

    public static Hero fromJSON(String in) {
        if(in == null) { return null; }
        try {
            return BaseModel.getObjectMapper().readValue(in, Hero.class);
        } catch (IOException e) {
            // Returns null both for null input and when Jackson fails to parse the text, since the
            // IOException is caught here.
            return null;
        }
    }

    /* Implementation of Parcelable */
    public static final Parcelable.Creator<Hero> CREATOR = new Parcelable.Creator<Hero>() {
        public Hero createFromParcel(Parcel in) {
            String jsonString = in.readString();
            if(jsonString != null)
                { return Hero.fromJSON(jsonString); }
            return null;
        }

        public Hero[] newArray(int size) {
            return new Hero[size];
        }
    };
}
