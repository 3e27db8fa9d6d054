package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Describes a family
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Family extends BaseModel {

    /**
     * ID of the family
     */
    @JsonProperty("id")
    public Integer id;

    /**
     * Name of the family
     */
    @JsonProperty("name")
    public String name;

    /**
     * The organizer of the family
     */
    @JsonProperty("organizer")
    public FamilyMember organizer;

    /**
     * List of family members
     */
    @JsonProperty("members")
    public List<FamilyMember> members;

    /**
     * The url to invite a new family member
     */
    @JsonProperty("invite_url")
    public String inviteUrl;

    /**
     * The description to invite a new family member
     */
    @JsonProperty("invite_description")
    public String inviteDescription;

    /**
     * The description of the benefits of your team membership
     */
    @JsonProperty("benefits_description")
    public String benefitsDescription;

    @Override
    public boolean equals(Object o) {
        // This uses getClass() rather than instanceof, so a subclass instance is never equal to a
        // Family.
        if (o == null || getClass() != o.getClass()) return false;
        Family that = (Family) o;
        // The organizer and the members are compared through FamilyMember.equals over all of its
        // fields. The members list depends on order, so the same people in another order make two
        // families unequal. The invite and benefits texts take part as well.
        return (id == null ? that.id == null : id.equals(that.id)) && (name == null ? that.name == null : name.equals(that.name)) && (organizer == null ? that.organizer == null : organizer.equals(that.organizer)) && (members == null ? that.members == null : members.equals(that.members)) && (inviteUrl == null ? that.inviteUrl == null : inviteUrl.equals(that.inviteUrl)) && (inviteDescription == null ? that.inviteDescription == null : inviteDescription.equals(that.inviteDescription)) && (benefitsDescription == null ? that.benefitsDescription == null : benefitsDescription.equals(that.benefitsDescription));
    }

    /**
     * Creates a {@link Family family} from a JSON string. This method
     * is able to parse a JSON strings that look like this example:
     *
     * <pre>{@code {
     *   "id": 12,
     *   "name": "My Family",
     *   "organizer": {
     *     "id": 12,
     *     "user_id": 123,
     *     "first_name": "Max",
     *     "last_name": "Mustermann",
     *     "full_name": "Max Mustermann",
     *     "relation_kind": "PARENT",
     *     "team_membership_benefits": "Membership contains...."
     *   },
     *   "members": [
     *     {
     *       "id": 12,
     *       "user_id": 123,
     *       "first_name": "Max",
     *       "last_name": "Mustermann",
     *       "full_name": "Max Mustermann",
     *       "relation_kind": "PARENT",
     *       "team_membership_benefits": "Membership contains...."
     *     },
     *     {...}
     *   ],
     *   "invite_url": "...",
     *   "invite_description": "With your family membership you will be able to see, who...",
     *   "benefits_description": "Membership contains...."
     * }
     * }</pre>
     *
     * @param jsonString JSON string representing a {@link Family family}
     * @return A {@link Family family} object or {@code null} if an error occurs while parsing the {@code jsonString}
     */
    public static Family fromJSON(String jsonString) {
        // Null input returns null. A parse failure anywhere, including inside the organizer or one
        // member, makes the whole family null.
        if (jsonString == null) return null;
        try {
            // The organizer and each entry of members are parsed as FamilyMember objects. Unknown
            // keys are ignored at every level.
            return getObjectMapper().readValue(jsonString, Family.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Family> CREATOR = new Parcelable.Creator<Family>() {
        @Override
        public Family createFromParcel(Parcel in) {
            // The family, with all its members, travels as one JSON string. A null string or
            // unparsable content gives null.
            final String stringJson = in.readString();
            return stringJson != null ? Family.fromJSON(stringJson) : null;
        }

        @Override
        public Family[] newArray(int size) {
            // Parcel uses this to build typed arrays, and every slot starts as null.
            return new Family[size];
        }
    };
}
