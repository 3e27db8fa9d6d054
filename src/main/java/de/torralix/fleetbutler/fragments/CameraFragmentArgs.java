/*
 * Carries two navigation arguments, a QR-code-scan flag and an info text, in a map keyed by
 * argument name, and converts them to and from a Bundle or a SavedStateHandle. Reading from either
 * source fills an absent key with its default, false or "", so instances made that way hold both
 * keys. Builder starts empty or from a copy of existing arguments and may leave keys unset; the
 * writers then fall back to the same defaults. The getters cast map values directly, so the flag
 * must be present before getFeatureQrCodeScan is read.
 */
package de.torralix.fleetbutler.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CameraFragmentArgs implements NavArgs {
  @SuppressWarnings("unchecked")
  private final HashMap arguments = new HashMap();

  private CameraFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private CameraFragmentArgs(HashMap argumentsMap) {
    // Entries are copied into this instance's own map, so later changes to the Builder's map do
    // not reach an already built instance.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CameraFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CameraFragmentArgs result = new CameraFragmentArgs();
    // Sets the class loader used when the bundle unmarshals its contents.
    bundle.setClassLoader(CameraFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("feature_qr_code_scan")) {
      boolean featureQrCodeScan;
      featureQrCodeScan = bundle.getBoolean("feature_qr_code_scan");
      result.arguments.put("feature_qr_code_scan", featureQrCodeScan);
    } else {
      result.arguments.put("feature_qr_code_scan", false);
    }
    if (bundle.containsKey("info_text")) {
      @SuppressWarnings("StringConstant")
      String infoText;
      // A key present with a null value yields null here, and that null is stored rather than
      // replaced by the "" default.
      infoText = bundle.getString("info_text");
      result.arguments.put("info_text", infoText);
    } else {
      result.arguments.put("info_text", "");
    }
    return result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CameraFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    CameraFragmentArgs result = new CameraFragmentArgs();
    if (savedStateHandle.contains("feature_qr_code_scan")) {
      boolean featureQrCodeScan;
      // The stored value is unboxed into a primitive, so a null saved under this key throws a
      // NullPointerException.
      featureQrCodeScan = savedStateHandle.get("feature_qr_code_scan");
      result.arguments.put("feature_qr_code_scan", featureQrCodeScan);
    } else {
      result.arguments.put("feature_qr_code_scan", false);
    }
    if (savedStateHandle.contains("info_text")) {
      @SuppressWarnings("StringConstant")
      String infoText;
      infoText = savedStateHandle.get("info_text");
      result.arguments.put("info_text", infoText);
    } else {
      result.arguments.put("info_text", "");
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public boolean getFeatureQrCodeScan() {
    // Unboxing fails with a NullPointerException if the key is absent, which can only happen for
    // an instance built by Builder without setFeatureQrCodeScan.
    return (boolean) arguments.get("feature_qr_code_scan");
  }

  @SuppressWarnings({"unchecked", "ConstantConditions"})
  @Nullable
  public String getInfoText() {
    return (String) arguments.get("info_text");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // The else branches are reached only for Builder-built instances missing a key; writing the
    // default keeps both keys in every bundle produced.
    if (arguments.containsKey("feature_qr_code_scan")) {
      boolean featureQrCodeScan = (boolean) arguments.get("feature_qr_code_scan");
      __result.putBoolean("feature_qr_code_scan", featureQrCodeScan);
    } else {
      __result.putBoolean("feature_qr_code_scan", false);
    }
    if (arguments.containsKey("info_text")) {
      @SuppressWarnings("StringConstant")
      String infoText = (String) arguments.get("info_text");
      __result.putString("info_text", infoText);
    } else {
      __result.putString("info_text", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("feature_qr_code_scan")) {
      boolean featureQrCodeScan = (boolean) arguments.get("feature_qr_code_scan");
      __result.set("feature_qr_code_scan", featureQrCodeScan);
    } else {
      __result.set("feature_qr_code_scan", false);
    }
    if (arguments.containsKey("info_text")) {
      @SuppressWarnings("StringConstant")
      String infoText = (String) arguments.get("info_text");
      __result.set("info_text", infoText);
    } else {
      __result.set("info_text", "");
    }
    return __result;
  }

  @SuppressWarnings("StringEquality")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    CameraFragmentArgs that = (CameraFragmentArgs) object;
    // Equality requires the same keys to be present on both sides and then equal values; the info
    // text is compared null-aware.
    if (arguments.containsKey("feature_qr_code_scan") != that.arguments.containsKey("feature_qr_code_scan")) {
      return false;
    }
    if (getFeatureQrCodeScan() != that.getFeatureQrCodeScan()) {
      return false;
    }
    if (arguments.containsKey("info_text") != that.arguments.containsKey("info_text")) {
      return false;
    }
    if (getInfoText() != null ? !getInfoText().equals(that.getInfoText()) : that.getInfoText() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Worked example: flag true and info text null give 31*1+1 = 32, then 31*32+0 = 992.
    result = 31 * result + (getFeatureQrCodeScan() ? 1 : 0);
    result = 31 * result + (getInfoText() != null ? getInfoText().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CameraFragmentArgs{"
        + "featureQrCodeScan=" + getFeatureQrCodeScan()
        + ", infoText=" + getInfoText()
        + "}";
  }

  /**
   * Collects argument values before build; build copies the map, so one Builder can go on being
   * changed and reused afterwards.
   */
  public static final class Builder {
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull CameraFragmentArgs original) {
      // Starts from a copy of the given arguments, so setters here leave original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public CameraFragmentArgs build() {
      CameraFragmentArgs result = new CameraFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setFeatureQrCodeScan(boolean featureQrCodeScan) {
      arguments.put("feature_qr_code_scan", featureQrCodeScan);
      return this;
    }

    @NonNull
    @SuppressWarnings({"unchecked","StringConstant"})
    public Builder setInfoText(@Nullable String infoText) {
      // null is stored as given and is kept by build; the "" default applies only when the key was
      // never set.
      arguments.put("info_text", infoText);
      return this;
    }

    @SuppressWarnings("unchecked")
    public boolean getFeatureQrCodeScan() {
      return (boolean) arguments.get("feature_qr_code_scan");
    }

    @SuppressWarnings({"unchecked","StringConstant"})
    @Nullable
    public String getInfoText() {
      return (String) arguments.get("info_text");
    }
  }
}
