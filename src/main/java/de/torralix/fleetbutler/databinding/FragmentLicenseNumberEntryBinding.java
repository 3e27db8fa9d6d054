/*
 * Binds the license-number entry layout: a license-number input, an input layout and a scroll view
 * under a ConstraintLayout root. inflate builds the fragment_license_number_entry view tree and
 * passes it to bind. bind looks up the three views in order and throws at the first one missing,
 * so every instance holds all references.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.torralix.fleetbutler.R;

public final class FragmentLicenseNumberEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText licenseNumberInput;

  @NonNull
  public final TextInputLayout licenseNumberInputLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Private and used only by bind, after all three views have been found.
   */
  private FragmentLicenseNumberEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText licenseNumberInput,
      @NonNull TextInputLayout licenseNumberInputLayout, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.licenseNumberInput = licenseNumberInput;
    this.licenseNumberInputLayout = licenseNumberInputLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseNumberEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseNumberEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so parent must be non-null if attachToParent is true, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_license_number_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseNumberEntryBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id naming the missing view, and the
    // constructor is skipped.
    missingId: {
      id = R.id.license_number_input;
      // A view with this id but another type fails the assignment with ClassCastException, rather
      // than yielding null.
      TextInputEditText licenseNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (licenseNumberInput == null) {
        break missingId;
      }

      id = R.id.license_number_input_layout;
      TextInputLayout licenseNumberInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (licenseNumberInputLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root, and another root type throws ClassCastException.
      return new FragmentLicenseNumberEntryBinding((ConstraintLayout) rootView, licenseNumberInput,
          licenseNumberInputLayout, scrollView);
    }
    // Reached only through a break. It reports the resource name of the first missing id, for
    // example scroll_view when only the scroll view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
