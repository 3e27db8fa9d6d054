package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Graphiti's common output model.
 *
 * @param <T> The type of {@link #data}, which varies according to the endpoint. It has to extend {@link BaseModel}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiGenericResponse<T extends BaseModel> extends BaseModel {

    @JsonProperty("data")
    public T data;

    /**
     * Only the class-taking constructor sets this. The no-argument constructor, which Jackson can
     * use, leaves it null.
     */
    private Class<T> mClassType;

    public GraphitiGenericResponse() {

    }

    /**
     * @param classType Please provide the data type you wish {@link #data} to expect.
     */
    public GraphitiGenericResponse(Class<T> classType) {
        mClassType = classType;
    }

    /**
     * Builds the parametrized type of this response, with {@link #data} of the class given to the constructor.
     *
     * @return The specific class type for JSON parsing.
     */
    public JavaType getClassType() {
        // Needs mClassType from the class-taking constructor. For example, new
        // GraphitiGenericResponse<>(GraphitiParking.class) yields
        // GraphitiGenericResponse<GraphitiParking>.
        return getObjectMapper().getTypeFactory().constructParametricType(GraphitiGenericResponse.class, mClassType);
    }

    @Override
    public boolean equals(Object o) {
        // The classes must match exactly, so a subclass never equals this class. Only data is
        // compared; mClassType is ignored.
        if (o == null || !getClass().equals(o.getClass()))
            return false;
        GraphitiGenericResponse ggr = (GraphitiGenericResponse) o;

        if ((data == null && ggr.data == null) || (data != null && data.equals(ggr.data)))
            return true;

        return false;
    }

    public static final Parcelable.Creator<GraphitiGenericResponse> CREATOR = new Parcelable.Creator<GraphitiGenericResponse>() {
        @Override
        public GraphitiGenericResponse createFromParcel(Parcel source) { // Is called when unparcelable happens.
            String data = source.readString();
            if (data != null)
                return GraphitiGenericResponse.fromJSON(data);
            return null;
        }

        @Override
        public GraphitiGenericResponse[] newArray(int size) {
            return new GraphitiGenericResponse[size];
        }
    };

    public static GraphitiGenericResponse fromJSON(String JSONSource) {
        return fromJSON(JSONSource, null);
    }

    public static GraphitiGenericResponse fromJSON(String JSONSource, TypeReference typeReference) {
        if (JSONSource == null)
            return null;
        try {

            if (typeReference != null) {
                // The reference must describe a GraphitiGenericResponse, or this cast throws
                // ClassCastException.
                return (GraphitiGenericResponse) getObjectMapper().readValue(JSONSource, typeReference);
            } else {
                // With the raw class, data is typed only by its bound BaseModel, so pass a
                // TypeReference to get a concrete T.
                return getObjectMapper().readValue(JSONSource, GraphitiGenericResponse.class);
            }
        } catch (IOException e) {
            // Malformed JSON yields null, so callers cannot tell it apart from null input.
            return null;
        }
    }
}
