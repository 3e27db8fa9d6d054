package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Describes a family member
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyMember extends BaseModel {

    /**
     * FamilyMember ID
     */
    @JsonProperty("id")
    public Integer id;

    /**
     * User ID of the family member
     */
    @JsonProperty("user_id")
    public Integer userId;

    /**
     * First name of the family member
     */
    @JsonProperty("first_name")
    public String firstName;

    /**
     * Last name of the family member
     */
    @JsonProperty("last_name")
    public String lastName;

    /**
     * Full name of the family member
     */
    @JsonProperty("full_name")
    public String fullName;

    /**
     * The family member's relation kind
     */
    @JsonProperty("relation_kind")
    public EnumFamilyMemberRelationKind relationKind;

    /**
     * The family member's team membership benefits
     */
    @JsonProperty("team_membership_benefits")
    public String teamMembershipBenefits;

    @Override
    public boolean equals(Object o) {
        // This uses getClass() rather than instanceof, so a subclass instance is never equal to a
        // FamilyMember.
        if (o == null || getClass() != o.getClass()) return false;
        FamilyMember that = (FamilyMember) o;
        // All seven fields must match. fullName is compared on its own and is not derived from the
        // first and last name, so differing full names make two members unequal even when the
        // parts agree.
        return (id == null ? that.id == null : id.equals(that.id)) && (userId == null ? that.userId == null : userId.equals(that.userId)) && (firstName == null ? that.firstName == null : firstName.equals(that.firstName)) && (lastName == null ? that.lastName == null : lastName.equals(that.lastName)) && (fullName == null ? that.fullName == null : fullName.equals(that.fullName)) && (relationKind == null ? that.relationKind == null : relationKind.equals(that.relationKind)) && (teamMembershipBenefits == null ? that.teamMembershipBenefits == null : teamMembershipBenefits.equals(that.teamMembershipBenefits));
    }

    /**
     * Creates a {@link FamilyMember familymember} from a JSON string. This method
     * is able to parse a JSON strings that look like this example:
     *
     * <pre>{@code {
     *   "id": 12,
     *   "user_id": 123,
     *   "first_name": "Max",
     *   "last_name": "Mustermann",
     *   "full_name": "Max Mustermann",
     *   "relation_kind": "PARENT",
     *   "team_membership_benefits": "Membership contains...."
     * }
     * }</pre>
     *
     * @param jsonString JSON string representing a {@link FamilyMember familymember}
     * @return A {@link FamilyMember familymember} object or {@code null} if an error occurs while parsing the {@code jsonString}
     */
    public static FamilyMember fromJSON(String jsonString) {
        // Null input returns null. Malformed JSON also returns null, so the two cases look the
        // same to callers.
        if (jsonString == null) return null;
        try {
            // Keys missing from the JSON leave their fields null. Unknown keys are skipped because
            // of the class annotation.
            return getObjectMapper().readValue(jsonString, FamilyMember.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<FamilyMember> CREATOR = new Parcelable.Creator<FamilyMember>() {
        @Override
        public FamilyMember createFromParcel(Parcel in) {
            // The member is read back from one JSON string. A null string or unparsable content
            // gives null.
            final String stringJson = in.readString();
            return stringJson != null ? FamilyMember.fromJSON(stringJson) : null;
        }

        @Override
        public FamilyMember[] newArray(int size) {
            // Parcel uses this to build typed arrays, and every slot starts as null.
            return new FamilyMember[size];
        }
    };
}
