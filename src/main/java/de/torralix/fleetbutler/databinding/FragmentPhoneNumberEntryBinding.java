/*
 * Binds the phone number entry screen: a country code field and a phone number field, each wrapped
 * in its own TextInputLayout, inside a ScrollView under a ConstraintLayout root. Both inflate
 * overloads produce the view tree and pass its root to bind. bind checks the five ids in order and
 * only then calls the private constructor. After that, the text typed by the user is read through
 * countryCodeInput and phoneNumberInput, while the two layout fields are their Material
 * containers.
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

/**
 * View binding for fragment_phone_number_entry. All five views are non-null once an instance
 * exists.
 */
public final class FragmentPhoneNumberEntryBinding implements ViewBinding {
  /**
   * Private root, handed out only by getRoot, for attaching to a parent or window.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The editable field where the country code text lives. countryCodeInputLayout is only the
   * container drawn around it.
   */
  @NonNull
  public final TextInputEditText countryCodeInput;

  @NonNull
  public final TextInputLayout countryCodeInputLayout;

  /**
   * The editable field for the number itself. Its text comes from here, not from
   * phoneNumberInputLayout.
   */
  @NonNull
  public final TextInputEditText phoneNumberInput;

  @NonNull
  public final TextInputLayout phoneNumberInputLayout;

  /**
   * The ScrollView found below the root. bind treats it as required like the other four views.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * Private, so instances only come out of bind with all five views present.
   */
  private FragmentPhoneNumberEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText countryCodeInput, @NonNull TextInputLayout countryCodeInputLayout,
      @NonNull TextInputEditText phoneNumberInput, @NonNull TextInputLayout phoneNumberInputLayout,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.countryCodeInput = countryCodeInput;
    this.countryCodeInputLayout = countryCodeInputLayout;
    this.phoneNumberInput = phoneNumberInput;
    this.phoneNumberInputLayout = phoneNumberInputLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneNumberEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent with attachToParent false, so no container's LayoutParams are applied to
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneNumberEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout's root and not the parent.
    View root = inflater.inflate(R.layout.fragment_phone_number_entry, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The five ids are checked in field order. For a layout that lacks only
   * phone_number_input_layout, the first three lookups succeed and the exception names
   * phone_number_input_layout.
   */
  @NonNull
  public static FragmentPhoneNumberEntryBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out with id still naming it, and the lookup stops there.
    missingId: {
      // Each lookup searches the views below rootView, so the root's own id is never matched.
      id = R.id.country_code_input;
      TextInputEditText countryCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeInput == null) {
        break missingId;
      }

      id = R.id.country_code_input_layout;
      TextInputLayout countryCodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeInputLayout == null) {
        break missingId;
      }

      id = R.id.phone_number_input;
      TextInputEditText phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      id = R.id.phone_number_input_layout;
      TextInputLayout phoneNumberInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInputLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws.
      return new FragmentPhoneNumberEntryBinding((ConstraintLayout) rootView, countryCodeInput,
          countryCodeInputLayout, phoneNumberInput, phoneNumberInputLayout, scrollView);
    }
    // The resource name is looked up only on this failure path; a successful bind never touches
    // Resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is an exception naming the missing id, never a null return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
