/*
 * Holds a user's carpool settings as read from JSON: two attachment references, three optional
 * flags and a bonus point count. Jackson fills the fields by the snake_case keys in the
 * @JsonProperty annotations when fromJSON is called. The Parcelable CREATOR reuses that same parse
 * by reading one JSON string from the parcel. equals compares all six fields with null-safe
 * checks.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolSettings extends BaseModel {

    @JsonProperty("carpooling_general_business_terms")
    public Attachment carpoolingGeneralBusinessTerms;

    @JsonProperty("carpooling_privacy_policy")
    public Attachment carpoolingPrivacyPolicy;

    /**
     * The boxed Boolean keeps three states: a missing key leaves null, and equals treats null as
     * different from false.
     */
    @JsonProperty("accepted_terms")
    public Boolean acceptedTerms;

    @JsonProperty("activated_bonus_programm")
    public Boolean activatedBonusProgramm;

    @JsonProperty("feature_carpooling_bonus_program")
    public Boolean featureCarpoolingBonusProgram;

    @JsonProperty("bonus_points")
    public Integer bonusPoints;

    public CarpoolSettings() {

    }

    /**
     * A field passes when both sides are null or when this side's value equals the other's. For
     * example, acceptedTerms null against Boolean.FALSE fails both branches and the method returns
     * false. Because getClass() must match exactly, a subclass instance never equals a
     * CarpoolSettings.
     */
    public boolean equals(Object o) {
        if (o != null && getClass().equals(o.getClass())) {
            CarpoolSettings compObj = (CarpoolSettings) o;
            return (this.acceptedTerms == null && compObj.acceptedTerms == null || this.acceptedTerms != null && this.acceptedTerms.equals(compObj.acceptedTerms)) &&
                    (this.activatedBonusProgramm == null && compObj.activatedBonusProgramm == null || this.activatedBonusProgramm != null && this.activatedBonusProgramm.equals(compObj.activatedBonusProgramm)) &&
                    (this.featureCarpoolingBonusProgram == null && compObj.featureCarpoolingBonusProgram == null || this.featureCarpoolingBonusProgram != null && this.featureCarpoolingBonusProgram.equals(compObj.featureCarpoolingBonusProgram)) &&
                    (this.bonusPoints == null && compObj.bonusPoints == null || this.bonusPoints != null && this.bonusPoints.equals(compObj.bonusPoints)) &&
                    (this.carpoolingGeneralBusinessTerms == null && compObj.carpoolingGeneralBusinessTerms == null || this.carpoolingGeneralBusinessTerms != null && this.carpoolingGeneralBusinessTerms.equals(compObj.carpoolingGeneralBusinessTerms)) &&
                    (this.carpoolingPrivacyPolicy == null && compObj.carpoolingPrivacyPolicy == null || this.carpoolingPrivacyPolicy != null && this.carpoolingPrivacyPolicy.equals(compObj.carpoolingPrivacyPolicy));
        }
        return false;
    }

    /**
     * Returns null both for null input and for JSON the mapper rejects, so callers cannot tell the
     * two cases apart; the IOException is not rethrown.
     */
    public static CarpoolSettings fromJSON(String jsonString) {
        if(jsonString == null) return null;
        try {
            return getObjectMapper().readValue(jsonString, CarpoolSettings.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Expects the parcel to carry the object as a single JSON string; a null string or unparsable
     * JSON yields null rather than an instance.
     */
    public static final Parcelable.Creator<CarpoolSettings> CREATOR = new Parcelable.Creator<CarpoolSettings>() {
        public CarpoolSettings createFromParcel(Parcel source) {
            String s = source.readString();
            if (s != null) {
                return CarpoolSettings.fromJSON(s);
            }
            return null;
        }

        public CarpoolSettings[] newArray(int size) {
            return new CarpoolSettings[size];
        }
    };
}
