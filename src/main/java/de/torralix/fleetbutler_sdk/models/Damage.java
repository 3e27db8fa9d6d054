/*
 * Describes one reported damage with its text, images, kind, location and timestamps, parsed from
 * JSON. fromJSON is the only parsing path, and CREATOR rebuilds a Damage from one JSON string read
 * from a Parcel. Nested images and the location record are bound by Jackson into their own model
 * classes within the same readValue call.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Damage extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("title")
    public String title;

    @JsonProperty("description")
    public String description;

    /**
     * Compared element by element in order, using Image's own equals.
     */
    @JsonProperty("images")
    public List<Image> images;

    @JsonProperty("kind")
    public EnumDamageKind kind;

    /**
     * The enum location and locationRecord are read from separate keys and never reconciled here;
     * equals checks both.
     */
    @JsonProperty("location")
    public EnumDamageLocation location;
    @JsonProperty("location_record")
    public DamageLocation locationRecord;

    /**
     * Calendar equality also compares time zone and calendar settings, so the same instant parsed
     * with different zones makes two damages unequal.
     */
    @JsonProperty("created_at")
    public Calendar createdAt;

    @JsonProperty("reported_at")
    public Calendar reportedAt;

    public Damage() {
    }


    /**
     * Exact runtime class required; all nine fields must match, with null equal only to null.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !this.getClass().equals(otherObject.getClass())) return false;
        Damage customObject = (Damage) otherObject;
        return
                (this.id == null && customObject.id == null || this.id != null && this.id.equals(customObject.id)) &&
                        (this.title == null && customObject.title == null || this.title != null && this.title.equals(customObject.title)) &&
                        (this.description == null && customObject.description == null || this.description != null && this.description.equals(customObject.description)) &&
                        (this.images == null && customObject.images == null || this.images != null && this.images.equals(customObject.images)) &&
                        (this.createdAt == null && customObject.createdAt == null || this.createdAt != null && this.createdAt.equals(customObject.createdAt)) &&
                        (this.kind == null && customObject.kind == null || this.kind != null && this.kind.equals(customObject.kind)) &&
                        (this.location == null && customObject.location == null || this.location != null && this.location.equals(customObject.location)) &&
                        (this.locationRecord == null && customObject.locationRecord == null || this.locationRecord != null && this.locationRecord.equals(customObject.locationRecord)) &&
                        (this.reportedAt == null && customObject.reportedAt == null || this.reportedAt != null && this.reportedAt.equals(customObject.reportedAt))

                ;
    }

    /**
     * Null for null input or any IOException from the mapper, so an unreadable damage looks the
     * same as none.
     */
    public static Damage fromJSON(String json) {
        if (json == null) return null;
        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(json, Damage.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Damage> CREATOR = new Parcelable.Creator<Damage>() {
        @Override
        public Damage createFromParcel(Parcel in) {
            // A null string read from the parcel returns null directly; otherwise the string must
            // be JSON that fromJSON accepts.
            String jsonString = in.readString();
            return jsonString != null ? Damage.fromJSON(jsonString) : null;
        }

        @Override
        public Damage[] newArray(int size) {
            return new Damage[size];
        }
    };
}
