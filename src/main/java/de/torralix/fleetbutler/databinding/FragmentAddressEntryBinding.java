/*
 * Wraps the address-entry layout in an object with typed, non-null references to its
 * ConstraintLayout root and twenty-one child views, most of them text inputs paired with input
 * layouts. inflate builds the fragment_address_entry view tree and hands it to bind. bind looks up
 * each required view by id in a fixed order and either builds the binding or throws at the first
 * missing one. The constructor is private and bind checks every view before calling it, so every
 * public field is set on any instance that exists.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.torralix.fleetbutler.R;

public final class FragmentAddressEntryBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText addressAdditionInput;

  @NonNull
  public final TextInputLayout addressAdditionInputLayout;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final TextInputEditText cityInput;

  @NonNull
  public final TextInputLayout cityInputLayout;

  @NonNull
  public final CardView countryCodeFrame;

  @NonNull
  public final ConstraintLayout countryCodeRow;

  @NonNull
  public final TextInputEditText countryInput;

  @NonNull
  public final TextInputLayout countryInputLayout;

  @NonNull
  public final TextInputEditText houseNumberInput;

  @NonNull
  public final TextInputLayout houseNumberInputLayout;

  @NonNull
  public final TextInputEditText regionInput;

  @NonNull
  public final TextInputLayout regionInputLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView showCountriesIcon;

  @NonNull
  public final TextInputEditText streetInput;

  @NonNull
  public final TextInputLayout streetInputLayout;

  @NonNull
  public final TextInputEditText taxIdInput;

  @NonNull
  public final TextInputLayout taxIdInputLayout;

  @NonNull
  public final TextInputEditText zipcodeInput;

  @NonNull
  public final TextInputLayout zipcodeInputLayout;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so none of the
   * arguments is null.
   */
  private FragmentAddressEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText addressAdditionInput,
      @NonNull TextInputLayout addressAdditionInputLayout,
      @NonNull LinearLayout bottomContainer, @NonNull TextInputEditText cityInput,
      @NonNull TextInputLayout cityInputLayout, @NonNull CardView countryCodeFrame,
      @NonNull ConstraintLayout countryCodeRow, @NonNull TextInputEditText countryInput,
      @NonNull TextInputLayout countryInputLayout, @NonNull TextInputEditText houseNumberInput,
      @NonNull TextInputLayout houseNumberInputLayout, @NonNull TextInputEditText regionInput,
      @NonNull TextInputLayout regionInputLayout, @NonNull ScrollView scrollView,
      @NonNull ImageView showCountriesIcon, @NonNull TextInputEditText streetInput,
      @NonNull TextInputLayout streetInputLayout, @NonNull TextInputEditText taxIdInput,
      @NonNull TextInputLayout taxIdInputLayout, @NonNull TextInputEditText zipcodeInput,
      @NonNull TextInputLayout zipcodeInputLayout) {
    this.rootView = rootView;
    this.addressAdditionInput = addressAdditionInput;
    this.addressAdditionInputLayout = addressAdditionInputLayout;
    this.bottomContainer = bottomContainer;
    this.cityInput = cityInput;
    this.cityInputLayout = cityInputLayout;
    this.countryCodeFrame = countryCodeFrame;
    this.countryCodeRow = countryCodeRow;
    this.countryInput = countryInput;
    this.countryInputLayout = countryInputLayout;
    this.houseNumberInput = houseNumberInput;
    this.houseNumberInputLayout = houseNumberInputLayout;
    this.regionInput = regionInput;
    this.regionInputLayout = regionInputLayout;
    this.scrollView = scrollView;
    this.showCountriesIcon = showCountriesIcon;
    this.streetInput = streetInput;
    this.streetInputLayout = streetInputLayout;
    this.taxIdInput = taxIdInput;
    this.taxIdInputLayout = taxIdInputLayout;
    this.zipcodeInput = zipcodeInput;
    this.zipcodeInputLayout = zipcodeInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the view to hand to a fragment as its content, and every child field lies beneath
    // it.
    return rootView;
  }

  @NonNull
  public static FragmentAddressEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left unattached and gets no layout parameters from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddressEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, so the returned view is the layout's own root rather than
    // the parent. A given parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.fragment_address_entry, parent, false);
    if (attachToParent) {
      // Attaching is done by hand, so parent must be non-null whenever attachToParent is true, or
      // addView throws a NullPointerException.
      parent.addView(root);
    }
    // Freshly inflated views go through the same checked lookups as any view bound later.
    return bind(root);
  }

  @NonNull
  public static FragmentAddressEntryBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed lookup it still names the view
    // that was missing.
    int id;
    // Any failed lookup breaks out of this block, which skips the constructor and falls through to
    // the exception. The label does not clash with the String variable of the same name below,
    // because Java keeps labels and variables apart.
    missingId: {
      id = R.id.address_addition_input;
      // Searches the views beneath rootView for this id, and a null result means the layout has no
      // such view. A view with this id but another type makes the assignment fail with
      // ClassCastException.
      TextInputEditText addressAdditionInput = ViewBindings.findChildViewById(rootView, id);
      if (addressAdditionInput == null) {
        break missingId;
      }

      id = R.id.address_addition_input_layout;
      TextInputLayout addressAdditionInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (addressAdditionInputLayout == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.city_input;
      TextInputEditText cityInput = ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.city_input_layout;
      TextInputLayout cityInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityInputLayout == null) {
        break missingId;
      }

      id = R.id.country_code_frame;
      // The country-code frame is required like every input, so a layout variant without it fails
      // here rather than later.
      CardView countryCodeFrame = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeFrame == null) {
        break missingId;
      }

      id = R.id.country_code_row;
      ConstraintLayout countryCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeRow == null) {
        break missingId;
      }

      id = R.id.country_input;
      TextInputEditText countryInput = ViewBindings.findChildViewById(rootView, id);
      if (countryInput == null) {
        break missingId;
      }

      id = R.id.country_input_layout;
      TextInputLayout countryInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryInputLayout == null) {
        break missingId;
      }

      id = R.id.house_number_input;
      TextInputEditText houseNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (houseNumberInput == null) {
        break missingId;
      }

      id = R.id.house_number_input_layout;
      TextInputLayout houseNumberInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (houseNumberInputLayout == null) {
        break missingId;
      }

      id = R.id.region_input;
      TextInputEditText regionInput = ViewBindings.findChildViewById(rootView, id);
      if (regionInput == null) {
        break missingId;
      }

      id = R.id.region_input_layout;
      TextInputLayout regionInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (regionInputLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      // The lookups stop at the first missing id, so only that id is reported even when later
      // views are absent too.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.show_countries_icon;
      ImageView showCountriesIcon = ViewBindings.findChildViewById(rootView, id);
      if (showCountriesIcon == null) {
        break missingId;
      }

      id = R.id.street_input;
      TextInputEditText streetInput = ViewBindings.findChildViewById(rootView, id);
      if (streetInput == null) {
        break missingId;
      }

      id = R.id.street_input_layout;
      TextInputLayout streetInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (streetInputLayout == null) {
        break missingId;
      }

      id = R.id.tax_id_input;
      TextInputEditText taxIdInput = ViewBindings.findChildViewById(rootView, id);
      if (taxIdInput == null) {
        break missingId;
      }

      id = R.id.tax_id_input_layout;
      TextInputLayout taxIdInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (taxIdInputLayout == null) {
        break missingId;
      }

      id = R.id.zipcode_input;
      TextInputEditText zipcodeInput = ViewBindings.findChildViewById(rootView, id);
      if (zipcodeInput == null) {
        break missingId;
      }

      id = R.id.zipcode_input_layout;
      // This is the last required view, so once it is found all twenty-one lookups have succeeded.
      TextInputLayout zipcodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (zipcodeInputLayout == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout, and any other root type throws
      // ClassCastException here.
      return new FragmentAddressEntryBinding((ConstraintLayout) rootView, addressAdditionInput,
          addressAdditionInputLayout, bottomContainer, cityInput, cityInputLayout, countryCodeFrame,
          countryCodeRow, countryInput, countryInputLayout, houseNumberInput,
          houseNumberInputLayout, regionInput, regionInputLayout, scrollView, showCountriesIcon,
          streetInput, streetInputLayout, taxIdInput, taxIdInputLayout, zipcodeInput,
          zipcodeInputLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name:
    // for example, if only the zip-code layout were missing, the message would end in
    // zipcode_input_layout.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so callers see a missing view the same way
    // as a null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
