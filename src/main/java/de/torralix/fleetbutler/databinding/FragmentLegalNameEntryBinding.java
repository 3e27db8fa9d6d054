/*
 * Binds the legal-name entry layout, which holds first-name and last-name inputs with their input
 * layouts plus a scroll view. inflate creates the fragment_legal_name_entry view tree and passes
 * it straight to bind. bind resolves the five views in order and throws at the first one it cannot
 * find. The private constructor is reached only after all lookups succeed, so the public fields
 * are never null.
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

public final class FragmentLegalNameEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText firstNameInput;

  @NonNull
  public final TextInputLayout firstNameInputLayout;

  @NonNull
  public final TextInputEditText lastNameInput;

  @NonNull
  public final TextInputLayout lastNameInputLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Called only from bind, with every argument already checked against null.
   */
  private FragmentLegalNameEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText firstNameInput, @NonNull TextInputLayout firstNameInputLayout,
      @NonNull TextInputEditText lastNameInput, @NonNull TextInputLayout lastNameInputLayout,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.firstNameInput = firstNameInput;
    this.firstNameInputLayout = firstNameInputLayout;
    this.lastNameInput = lastNameInput;
    this.lastNameInputLayout = lastNameInputLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLegalNameEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached and without a parent, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLegalNameEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so a non-null parent is required when attachToParent is
    // true, or addView throws.
    View root = inflater.inflate(R.layout.fragment_legal_name_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The new view tree is checked by the same lookups used for views bound later.
    return bind(root);
  }

  @NonNull
  public static FragmentLegalNameEntryBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break skips the constructor and reaches the exception with id set to
    // the missing view.
    missingId: {
      id = R.id.first_name_input;
      TextInputEditText firstNameInput = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInput == null) {
        break missingId;
      }

      id = R.id.first_name_input_layout;
      TextInputLayout firstNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInputLayout == null) {
        break missingId;
      }

      id = R.id.last_name_input;
      TextInputEditText lastNameInput = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInput == null) {
        break missingId;
      }

      // Lookup order decides which missing id is reported: if both last-name views were absent,
      // last_name_input would be named first.
      id = R.id.last_name_input_layout;
      TextInputLayout lastNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInputLayout == null) {
        break missingId;
      }

      // Uses the same scroll_view id as the email, address and license-number bindings, but
      // resolves it only beneath this root.
      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout, and otherwise throws
      // ClassCastException.
      return new FragmentLegalNameEntryBinding((ConstraintLayout) rootView, firstNameInput,
          firstNameInputLayout, lastNameInput, lastNameInputLayout, scrollView);
    }
    // Reached only after a failed lookup, and it names that view's resource in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
