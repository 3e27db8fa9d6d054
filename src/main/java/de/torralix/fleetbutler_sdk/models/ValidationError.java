/*
 * Carries an error reply: a message, a reason code, per-attribute errors, a link and an optional
 * suggested team. It is parsed through the shared mapper, with null returned on bad input, and
 * carried across a Parcel as JSON text. Equality is checked field by field, with the team compared
 * through Team.equals.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidationError extends BaseModel {
    @JsonProperty("error_message")
    public String errorMessage;

    @JsonProperty("reason")
    public EnumErrorReason reason;

    /**
     * Compared in order by List.equals, so the same attribute errors listed in another order make
     * two replies unequal.
     */
    @JsonProperty("errors")
    public List<AttributeError> errors;

    @JsonProperty("resolve_href")
    public String resolveHref;

    /**
     * Holds a complete Team; a Parcel round trip rebuilds it from the same JSON string as this
     * object, nested objects included.
     */
    @JsonProperty("suggested_team")
    public Team suggestedTeam;

    public ValidationError() {}

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        ValidationError other = (ValidationError) o;
        return ((this.errorMessage == null && other.errorMessage == null) || (this.errorMessage != null && this.errorMessage.equals(other.errorMessage))) &&
                ((this.reason == null && other.reason == null) || (this.reason != null && this.reason.equals(other.reason))) &&
                ((this.errors == null && other.errors == null) || (this.errors != null && this.errors.equals(other.errors))) &&
                ((this.resolveHref == null && other.resolveHref == null) || (this.resolveHref != null && this.resolveHref.equals(other.resolveHref))) &&
                ((this.suggestedTeam == null && other.suggestedTeam == null) || (this.suggestedTeam != null && this.suggestedTeam.equals(other.suggestedTeam)));
    }

    public static ValidationError fromJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Unknown keys are ignored, so a reply with extra fields still parses; only malformed
            // JSON, or a value that cannot bind to its field type, yields null.
            return getObjectMapper().readValue(json, ValidationError.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<ValidationError> CREATOR = new Parcelable.Creator<ValidationError>() {
        @Override
        public ValidationError createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public ValidationError[] newArray(int size) {
            return new ValidationError[size];
        }
    };
}
