/*
 * Describes a car feature with an id, symbol, name, category, description and an icon image, read
 * from JSON with unknown keys skipped. Instances come from fromJSON, or from CREATOR after
 * crossing a Parcel as one JSON string. Both give null when the string is absent or does not
 * parse. Equality compares all six fields and defers to the icon's own equals.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GraphitiCarFeature extends BaseModel {

    @JsonProperty("category")
    public String category;

    @JsonProperty("description")
    public String description;

    @JsonProperty("icon")
    public Image icon;

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("symbol")
    public String symbol;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        GraphitiCarFeature graphitiCarFeature = (GraphitiCarFeature) theOther;
        // Compares id first and short-circuits on the first differing field. Equal ids are not
        // enough: id 3 named "AC" against id 3 named "Air conditioning" gives false.
        return ((this.id == null && graphitiCarFeature.id == null) || (this.id != null && this.id.equals(graphitiCarFeature.id)))
            && ((this.symbol == null && graphitiCarFeature.symbol == null) || (this.symbol != null && this.symbol.equals(graphitiCarFeature.symbol)))
            && ((this.name == null && graphitiCarFeature.name == null) || (this.name != null && this.name.equals(graphitiCarFeature.name)))
            && ((this.category == null && graphitiCarFeature.category == null) || (this.category != null && this.category.equals(graphitiCarFeature.category)))
            && ((this.description == null && graphitiCarFeature.description == null) || (this.description != null && this.description.equals(graphitiCarFeature.description)))
            && ((this.icon == null && graphitiCarFeature.icon == null) || (this.icon != null && this.icon.equals(graphitiCarFeature.icon)));
    }

    public static GraphitiCarFeature fromJSON(String theJson) {
        if (theJson == null) return null;
        try { return BaseModel.getObjectMapper().readValue(theJson, GraphitiCarFeature.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<GraphitiCarFeature> CREATOR = new Parcelable.Creator<GraphitiCarFeature>() {
        public GraphitiCarFeature createFromParcel(Parcel source) {
            String json = source.readString();
            // A null string from the parcel returns null without calling fromJSON. fromJSON would
            // also return null for it.
            if (json != null) return GraphitiCarFeature.fromJSON(json);
            return null;
        }
        public GraphitiCarFeature[] newArray(int size) {
            return new GraphitiCarFeature[size];
        }
    };
}
