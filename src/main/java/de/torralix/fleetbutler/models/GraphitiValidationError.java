/*
 * Reads an error body into a list of entries and turns them into one user-facing text with
 * getErrorMessage. fromJSON parses the body, and the CREATOR rebuilds an instance from a parceled
 * JSON string through it, so both yield null for unreadable input. equals compares each entry
 * field by field, and the outer list compares entry by entry in order.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Error body of a failed Graphiti request: {"errors": [{"code", "status", "title", "detail"}]}.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GraphitiValidationError extends BaseModel {

    /**
     * Null when the body has no errors key, in which case getErrorMessage returns null.
     */
    @JsonProperty("errors")
    public List<GraphitiValidationErrorEntry> errors;

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class GraphitiValidationErrorEntry extends BaseModel {

        @JsonProperty("code")
        public String code;

        /**
         * Kept as the String the JSON sends, not parsed into a number.
         */
        @JsonProperty("status")
        public String status;

        @JsonProperty("title")
        public String title;

        /**
         * The message for the user, e.g. "Name can't be blank".
         */
        @JsonProperty("detail")
        public String detail;

        @Override
        public boolean equals(Object theOther) {
            if ((theOther == null) || !getClass().equals(theOther.getClass())) {
                return false;
            }
            GraphitiValidationErrorEntry entry = (GraphitiValidationErrorEntry) theOther;
            // Compares code, status, title and detail null-safely, where two nulls match and one
            // null against a value does not.
            return ((this.code == null && entry.code == null) || (this.code != null && this.code.equals(entry.code)))
                && ((this.status == null && entry.status == null) || (this.status != null && this.status.equals(entry.status)))
                && ((this.title == null && entry.title == null) || (this.title != null && this.title.equals(entry.title)))
                && ((this.detail == null && entry.detail == null) || (this.detail != null && this.detail.equals(entry.detail)));
        }
    }

    /**
     * The details of all entries, one per line, or the title where an entry has no detail. Null
     * when no entry has either.
     */
    public String getErrorMessage() {
        // A missing list returns null at once. An empty list also ends as null, because no message
        // is collected.
        if (errors == null) return null;
        List<String> messages = new ArrayList<>();
        for (GraphitiValidationErrorEntry entry : errors) {
            // Null items in the list are skipped instead of throwing.
            if (entry == null) continue;
            // TextUtils.isEmpty treats null and "" alike, so an entry whose detail is "" falls
            // back to its title.
            String message = !TextUtils.isEmpty(entry.detail) ? entry.detail : entry.title;
            // An entry with neither a detail nor a title adds nothing.
            if (!TextUtils.isEmpty(message)) messages.add(message);
        }
        // For example, the entries {detail: "Name can't be blank"}, {title: "Invalid", detail: ""}
        // and {} give "Name can't be blank" and "Invalid" joined by a newline.
        return messages.isEmpty() ? null : TextUtils.join("\n", messages);
    }

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        GraphitiValidationError graphitiValidationError = (GraphitiValidationError) theOther;
        // List.equals compares in order, so the same entries in a different order make two errors
        // unequal.
        return (this.errors == null && graphitiValidationError.errors == null) || (this.errors != null && this.errors.equals(graphitiValidationError.errors));
    }

    public static GraphitiValidationError fromJSON(String theJson) {
        if (theJson == null) return null;
        // Returns null on null or unreadable JSON instead of throwing.
        try { return BaseModel.getObjectMapper().readValue(theJson, GraphitiValidationError.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<GraphitiValidationError> CREATOR = new Parcelable.Creator<GraphitiValidationError>() {
        public GraphitiValidationError createFromParcel(Parcel source) {
            // The parcel carries the object as one JSON string.
            String json = source.readString();
            if (json != null) return GraphitiValidationError.fromJSON(json);
            return null;
        }
        public GraphitiValidationError[] newArray(int size) {
            return new GraphitiValidationError[size];
        }
    };
}
