/*
 * Describes a device's capabilities as read from JSON: nine nested sub-objects, each its own model
 * type, plus Boolean flags, two Integer timeouts, a string and an enum. fromJSON turns a JSON
 * string into an instance or null. equals compares all twenty-nine fields with null-safe checks.
 * The Parcel creator rebuilds an instance by reading one string and passing it through fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Extra keys in the JSON are skipped rather than failing the parse, and absent keys leave their
 * fields null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceData extends BaseModel {

    // Attribute
    @JsonProperty("demo")
    public DemoData demo;

    /**
     * The JSON key "invers" fills a field typed CloudBoxxData; the key and the type name differ,
     * so a search for one will not find the other.
     */
    @JsonProperty("invers")
    public CloudBoxxData invers;

    @JsonProperty("movelo")
    public MoveloData movelo;

    /**
     * Jackson binds this field by the annotation's key, not by the field name, so the field can be
     * renamed freely but the key string must match the JSON exactly.
     */
    @JsonProperty("i_lock_it_v2")
    public ILockItV2Data iLockItV2;

    @JsonProperty("omni_bike")
    public OmniBikeData omniBike;

    @JsonProperty("axa_lock")
    public AxaLockData axaLock;

    @JsonProperty("ota_keys_csm")
    public OTAKeysCSMData otaKeysCsm;

    @JsonProperty("landerel")
    public LanderelData landerel;

    @JsonProperty("no_hardware")
    public NoHardwareData noHardware;

    /**
     * The capability flags are Boolean objects, so each has three states: true, false, and null
     * when the key is absent. Code reading them must check for null before unboxing, or it throws
     * a NullPointerException.
     */
    @JsonProperty("supports_ble_connection")
    public Boolean supportsBleConnection;

    @JsonProperty("supports_client_lock")
    public Boolean supportsClientLock;

    @JsonProperty("supports_client_unlock")
    public Boolean supportsClientUnlock;

    @JsonProperty("supports_intermediate_lock")
    public Boolean supportsIntermediateLock;

    @JsonProperty("supports_lockable_state")
    public Boolean supportsLockableState;

    @JsonProperty("supports_remote_lock")
    public Boolean supportsRemoteLock;

    @JsonProperty("supports_remote_unlock")
    public Boolean supportsRemoteUnlock;

    @JsonProperty("supports_state_replay")
    public Boolean supportsStateReplay;

    @JsonProperty("supports_unlockable_state")
    public Boolean supportsUnlockableState;

    @JsonProperty("supports_keyfob")
    public Boolean supportsKeyfob;

    @JsonProperty("supports_change_booking_usage_type")
    public Boolean supportsChangeBookingUsageType;

    @JsonProperty("allow_ignore_return_requirements")
    public Boolean allowIgnoreReturnRequirements;

    /**
     * The two timeouts are Integer with no unit stated here; null means the key was absent, and a
     * JSON number beyond int range makes Jackson fail the read, so fromJSON returns null.
     */
    @JsonProperty("lockable_timeout")
    public Integer lockableTimeout;

    @JsonProperty("unlockable_timeout")
    public Integer unlockableTimeout;

    @JsonProperty("requires_client_location")
    public Boolean requiresClientLocation;

    @JsonProperty("requires_manual_process_to_lock")
    public Boolean requiresManualProcessToLock;

    @JsonProperty("requires_manual_process_to_unlock")
    public Boolean requiresManualProcessToUnlock;

    @JsonProperty("masked")
    public Boolean masked;

    @JsonProperty("replay_secret")
    public String replaySecret;

    @JsonProperty("user_interaction_mode")
    public EnumUserInteractionMode userInteractionMode;


    // Overridden methods
    @Override
    public boolean equals(Object obj) {
        // getClass is compared rather than instanceof, so an instance of a subclass of DeviceData
        // never equals a plain DeviceData, and the reverse holds too.
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        DeviceData m = (DeviceData) obj;
        // Each clause treats two nulls as equal and otherwise delegates to the field's own equals,
        // so nested models such as DemoData are compared deeply. The chain stops at the first
        // mismatch; for example, equal sub-objects but supportsKeyfob true against null gives
        // false.
        return ((this.demo == null && m.demo == null) || (this.demo != null && this.demo.equals(m.demo))) &&
               ((this.invers == null && m.invers == null) || (this.invers != null && this.invers.equals(m.invers))) &&
               ((this.movelo == null && m.movelo == null) || (this.movelo != null && this.movelo.equals(m.movelo))) &&
               ((this.iLockItV2 == null && m.iLockItV2 == null) || (this.iLockItV2 != null && this.iLockItV2.equals(m.iLockItV2))) &&
               ((this.omniBike == null && m.omniBike == null) || (this.omniBike != null && this.omniBike.equals(m.omniBike))) &&
               ((this.axaLock == null && m.axaLock == null) || (this.axaLock != null && this.axaLock.equals(m.axaLock))) &&
               ((this.otaKeysCsm == null && m.otaKeysCsm == null) || (this.otaKeysCsm != null && this.otaKeysCsm.equals(m.otaKeysCsm))) &&
               ((this.landerel == null && m.landerel == null) || (this.landerel != null && this.landerel.equals(m.landerel))) &&
               ((this.noHardware == null && m.noHardware == null) || (this.noHardware != null && this.noHardware.equals(m.noHardware))) &&
               ((this.supportsBleConnection == null && m.supportsBleConnection == null) || (this.supportsBleConnection != null && this.supportsBleConnection.equals(m.supportsBleConnection))) &&
               ((this.supportsClientLock == null && m.supportsClientLock == null) || (this.supportsClientLock != null && this.supportsClientLock.equals(m.supportsClientLock))) &&
               ((this.supportsClientUnlock == null && m.supportsClientUnlock == null) || (this.supportsClientUnlock != null && this.supportsClientUnlock.equals(m.supportsClientUnlock))) &&
               ((this.supportsIntermediateLock == null && m.supportsIntermediateLock == null) || (this.supportsIntermediateLock != null && this.supportsIntermediateLock.equals(m.supportsIntermediateLock))) &&
               ((this.supportsLockableState == null && m.supportsLockableState == null) || (this.supportsLockableState != null && this.supportsLockableState.equals(m.supportsLockableState))) &&
               ((this.supportsRemoteLock == null && m.supportsRemoteLock == null) || (this.supportsRemoteLock != null && this.supportsRemoteLock.equals(m.supportsRemoteLock))) &&
               ((this.supportsRemoteUnlock == null && m.supportsRemoteUnlock == null) || (this.supportsRemoteUnlock != null && this.supportsRemoteUnlock.equals(m.supportsRemoteUnlock))) &&
               ((this.supportsStateReplay == null && m.supportsStateReplay == null) || (this.supportsStateReplay != null && this.supportsStateReplay.equals(m.supportsStateReplay))) &&
               ((this.supportsUnlockableState == null && m.supportsUnlockableState == null) || (this.supportsUnlockableState != null && this.supportsUnlockableState.equals(m.supportsUnlockableState))) &&
               ((this.supportsKeyfob == null && m.supportsKeyfob == null) || (this.supportsKeyfob != null && this.supportsKeyfob.equals(m.supportsKeyfob))) &&
               ((this.supportsChangeBookingUsageType == null && m.supportsChangeBookingUsageType == null) || (this.supportsChangeBookingUsageType != null && this.supportsChangeBookingUsageType.equals(m.supportsChangeBookingUsageType))) &&
               ((this.allowIgnoreReturnRequirements == null && m.allowIgnoreReturnRequirements == null) || (this.allowIgnoreReturnRequirements != null && this.allowIgnoreReturnRequirements.equals(m.allowIgnoreReturnRequirements))) &&
               ((this.lockableTimeout == null && m.lockableTimeout == null) || (this.lockableTimeout != null && this.lockableTimeout.equals(m.lockableTimeout))) &&
               ((this.unlockableTimeout == null && m.unlockableTimeout == null) || (this.unlockableTimeout != null && this.unlockableTimeout.equals(m.unlockableTimeout))) &&
               ((this.requiresClientLocation == null && m.requiresClientLocation == null) || (this.requiresClientLocation != null && this.requiresClientLocation.equals(m.requiresClientLocation))) &&
               ((this.requiresManualProcessToLock == null && m.requiresManualProcessToLock == null) || (this.requiresManualProcessToLock != null && this.requiresManualProcessToLock.equals(m.requiresManualProcessToLock))) &&
               ((this.requiresManualProcessToUnlock == null && m.requiresManualProcessToUnlock == null) || (this.requiresManualProcessToUnlock != null && this.requiresManualProcessToUnlock.equals(m.requiresManualProcessToUnlock))) &&
               ((this.masked == null && m.masked == null) || (this.masked != null && this.masked.equals(m.masked))) &&
               ((this.replaySecret == null && m.replaySecret == null) || (this.replaySecret != null && this.replaySecret.equals(m.replaySecret))) &&
               ((this.userInteractionMode == null && m.userInteractionMode == null) || (this.userInteractionMode != null && this.userInteractionMode.equals(m.userInteractionMode)));
    }

    // Json mapping

    public static DeviceData fromJSON(String jsonString) {
        // Null input returns null before the mapper is fetched.
        if (jsonString == null)
            return null;

        // The mapper comes from the inherited getObjectMapper, and its settings decide how values
        // such as the enum and nested models are read.
        ObjectMapper objectMapper = getObjectMapper();
        try {
            return objectMapper.readValue(jsonString, DeviceData.class);
        } catch (IOException e) {
            // Any IOException, whether from malformed JSON or a value Jackson cannot convert, is
            // swallowed and reported only as a null result, so callers cannot tell bad input from
            // a null argument.
            return null;
        }
    }

    // Parcelable
    public static final Parcelable.Creator<DeviceData> CREATOR = new Parcelable.Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            String json = in.readString();
            // Restoring works only if the parcel holds this object as one JSON string; a null
            // string and an unparsable one both give null.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DeviceData[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new DeviceData[size];
        }
    };
}
