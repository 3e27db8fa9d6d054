/*
 * Holds one discovery-map place read from JSON by Jackson, with unknown fields ignored. Equality
 * compares all seven fields, each null-safely. fromJSON and CREATOR both go through BaseModel's
 * shared object mapper, so a parcel is restored by parsing its JSON string again.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.EnumVehicleType;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * A place on the discovery map (discovery/pois): a single vehicle or a station, of this app
 * (NATIVE) or of another provider.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GraphitiDiscoveryPoi extends BaseModel {

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    /**
     * Boxed Floats: lat and lng stay null when the JSON leaves them out.
     */
    @JsonProperty("lat")
    public Float lat;

    @JsonProperty("lng")
    public Float lng;

    @JsonProperty("vehicle_type")
    public EnumVehicleType vehicleType;

    /**
     * An app_relation string that EnumGraphitiDiscoveryPoiAppRelation does not know is logged and
     * read as null.
     */
    @JsonProperty("app_relation")
    public EnumGraphitiDiscoveryPoiAppRelation appRelation;

    /**
     * Set for POIs at a station; POIs of one station are shown as one marker.
     */
    @JsonProperty("parking_id")
    public Integer parkingId;

    @Override
    public boolean equals(Object theOther) {
        // Needs the exact same runtime class, so a subclass instance never equals a base one, even
        // with equal fields.
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        GraphitiDiscoveryPoi poi = (GraphitiDiscoveryPoi) theOther;
        // Two fields match when both are null or equals holds. Float.equals compares bit patterns,
        // so lat 0.0f and -0.0f differ, while NaN equals NaN.
        return ((this.id == null && poi.id == null) || (this.id != null && this.id.equals(poi.id)))
            && ((this.name == null && poi.name == null) || (this.name != null && this.name.equals(poi.name)))
            && ((this.lat == null && poi.lat == null) || (this.lat != null && this.lat.equals(poi.lat)))
            && ((this.lng == null && poi.lng == null) || (this.lng != null && this.lng.equals(poi.lng)))
            && ((this.vehicleType == null && poi.vehicleType == null) || (this.vehicleType != null && this.vehicleType.equals(poi.vehicleType)))
            && ((this.appRelation == null && poi.appRelation == null) || (this.appRelation != null && this.appRelation.equals(poi.appRelation)))
            && ((this.parkingId == null && poi.parkingId == null) || (this.parkingId != null && this.parkingId.equals(poi.parkingId)));
    }

    public static GraphitiDiscoveryPoi fromJSON(String theJson) {
        if (theJson == null) return null;
        // Returns null on null or unreadable JSON instead of throwing.
        try { return BaseModel.getObjectMapper().readValue(theJson, GraphitiDiscoveryPoi.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<GraphitiDiscoveryPoi> CREATOR = new Parcelable.Creator<GraphitiDiscoveryPoi>() {
        public GraphitiDiscoveryPoi createFromParcel(Parcel source) {
            // The parcel carries the object as one JSON string.
            String json = source.readString();
            // A null string from the parcel gives null. JSON the mapper cannot read also gives
            // null, through fromJSON.
            if (json != null) return GraphitiDiscoveryPoi.fromJSON(json);
            return null;
        }
        // Returns an array of the given size with every slot null, which the parcel framework then
        // fills.
        public GraphitiDiscoveryPoi[] newArray(int size) {
            return new GraphitiDiscoveryPoi[size];
        }
    };
}
