/*
 * Holds one legal document entry as three strings read from the JSON keys kind, title and url.
 * Instances come from JSON through fromJSON, and the parcel creator rebuilds one by reading a
 * single string from the parcel and parsing it the same way; equality is checked field by field.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Unknown JSON keys are skipped; without this Jackson would throw on them, and fromJSON would then
 * return null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiLegalDoc extends BaseModel {
    @JsonProperty("kind")
    public String kind;

    @JsonProperty("title")
    public String title;

    @JsonProperty("url")
    public String url;


    public static final Parcelable.Creator<GraphitiLegalDoc> CREATOR = new Parcelable.Creator<GraphitiLegalDoc>() {
        @Override
        public GraphitiLegalDoc createFromParcel(Parcel source) { // Is called when unparcelable happens.
            String data = source.readString();
            if (data != null)
                return GraphitiLegalDoc.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiLegalDoc[] newArray(int size) {
            return new GraphitiLegalDoc[size];
        }
    };

    /**
     * Returns null both for null input and for any text the mapper cannot read, so callers cannot
     * tell the two cases apart.
     */
    public static GraphitiLegalDoc fromJSON(String JSONSource)  {
        if (JSONSource == null)
            return null;
        try {
            return getObjectMapper().readValue(JSONSource, GraphitiLegalDoc.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiLegalDoc gld = (GraphitiLegalDoc) o;

        if ((kind == null && gld.kind == null) || (kind != null && kind.equals(gld.kind)))
            if ((title == null && gld.title == null) || (title != null && title.equals(gld.title)))
                if ((url == null && gld.url == null) || (url != null && url.equals(gld.url)))
                    return true;

        return false;
    }
}
