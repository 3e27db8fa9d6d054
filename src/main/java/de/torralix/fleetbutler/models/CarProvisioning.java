/*
 * Describes commercial and private access for a car, the insurances that apply and the private
 * tariff, all read from JSON with unknown keys ignored. fromJSON parses a string and returns null
 * on null or unparseable input. CREATOR restores an instance from a Parcel by reading one string
 * and passing it to fromJSON. Equality is keyed mainly on id.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Insurance;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CarProvisioning extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("commercial_access")
    public EnumProvisioningAccess commercialAccess;

    @JsonProperty("insurances")
    public List<Insurance> insurances;

    @JsonProperty("private_access")
    public EnumProvisioningAccess privateAccess;

    @JsonProperty("private_tariff")
    public ProvisioningTariff privateTariff;

    @Override
    public boolean equals(Object theOther) {
        if ((theOther == null) || !getClass().equals(theOther.getClass())) {
            return false;
        }
        CarProvisioning carProvisioning = (CarProvisioning) theOther;
        // Two provisionings without an id count as equal regardless of their other fields
        if (this.id == null && carProvisioning.id == null) {
            return true;
        }
        // Once either id is set, the ids must match, and so must insurances, commercialAccess and
        // privateAccess; privateTariff takes no part. For example, id 5 against null gives false.
        // Id 5 on both sides with lists [A, B] and [B, A] also gives false, because List.equals
        // compares elements in order.
        return (this.id != null && this.id.equals(carProvisioning.id))
            && ((this.insurances == null && carProvisioning.insurances == null) || (this.insurances != null && this.insurances.equals(carProvisioning.insurances)))
            && ((this.commercialAccess == null && carProvisioning.commercialAccess == null) || (this.commercialAccess != null && this.commercialAccess.equals(carProvisioning.commercialAccess)))
            && ((this.privateAccess == null && carProvisioning.privateAccess == null) || (this.privateAccess != null && this.privateAccess.equals(carProvisioning.privateAccess)));
    }

    public static CarProvisioning fromJSON(String theJson) {
        if (theJson == null) return null;
        // Parse failures surface as IOException and become null, so callers cannot tell bad JSON
        // from a null input.
        try { return BaseModel.getObjectMapper().readValue(theJson, CarProvisioning.class); } catch (IOException e) { return null; }
    }

    public static final Parcelable.Creator<CarProvisioning> CREATOR = new Parcelable.Creator<CarProvisioning>() {
        public CarProvisioning createFromParcel(Parcel source) {
            String json = source.readString();
            if (json != null) return CarProvisioning.fromJSON(json);
            return null;
        }
        public CarProvisioning[] newArray(int size) {
            return new CarProvisioning[size];
        }
    };
}
