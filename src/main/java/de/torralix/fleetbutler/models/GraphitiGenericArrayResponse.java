package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Graphiti's common output model for lists.
 *
 * @param <T> The type of the entries of {@link #data}, which varies according to the endpoint. It has to extend {@link BaseModel}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiGenericArrayResponse<T extends BaseModel> extends BaseModel {

    @JsonProperty("data")
    public List<T> data;

    /**
     * Carries the requested stats, e.g. the total count for stats[total]=count.
     */
    @JsonProperty("meta")
    public GraphitiResultsMeta meta;

    /**
     * Only the class-taking constructor sets this. The no-argument constructor, which Jackson can
     * use, leaves it null.
     */
    private Class<T> mClassType;

    public GraphitiGenericArrayResponse() {

    }

    /**
     * @param classType Please provide the entry type you wish {@link #data} to expect.
     */
    public GraphitiGenericArrayResponse(Class<T> classType) {
        mClassType = classType;
    }

    /**
     * Builds the parametrized type of this response, with the entries of {@link #data} of the class given to the constructor.
     *
     * @return The specific class type for JSON parsing.
     */
    public JavaType getClassType() {
        return getObjectMapper().getTypeFactory().constructParametricType(GraphitiGenericArrayResponse.class, mClassType);
    }

    @Override
    public boolean equals(Object o) {
        // The classes must match exactly. data and meta are compared; mClassType is ignored.
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiGenericArrayResponse ggar = (GraphitiGenericArrayResponse) o;

        if ((data == null && ggar.data == null) || (data != null && data.equals(ggar.data)))
            if ((meta == null && ggar.meta == null) || (meta != null && meta.equals(ggar.meta)))
                return true;

        return false;
    }

    public static final Parcelable.Creator<GraphitiGenericArrayResponse> CREATOR = new Parcelable.Creator<GraphitiGenericArrayResponse>() {
        @Override
        public GraphitiGenericArrayResponse createFromParcel(Parcel source) { // Is called when unparcelable happens.
            String data = source.readString();
            if (data != null)
                return GraphitiGenericArrayResponse.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiGenericArrayResponse[] newArray(int size) {
            return new GraphitiGenericArrayResponse[size];
        }
    };

    public static GraphitiGenericArrayResponse fromJSON(String JSONSource) {
        return fromJSON(JSONSource, null);
    }

    public static GraphitiGenericArrayResponse fromJSON(String JSONSource, TypeReference typeReference) {
        if (JSONSource == null)
            return null;
        try {
            if (typeReference != null) {
                // The reference must describe a GraphitiGenericArrayResponse, or this cast throws
                // ClassCastException.
                return (GraphitiGenericArrayResponse) getObjectMapper().readValue(JSONSource, typeReference);
            } else {
                // With the raw class, the entries are typed only by their bound BaseModel, so pass
                // a TypeReference to get a concrete T.
                return getObjectMapper().readValue(JSONSource, GraphitiGenericArrayResponse.class);
            }
        } catch (IOException e) {
            // Malformed JSON yields null, so callers cannot tell it apart from null input.
            return null;
        }
    }
}
