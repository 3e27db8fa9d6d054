/*
 * Holds typed references to the views of the fragment_user_authentication_wall layout so callers
 * need not look them up by ID. inflate builds the view tree, adds it to a parent if asked, and
 * hands the root to bind. bind looks up each required child by ID and wraps the nested legal-docs
 * row in its own binding. If any child is absent, bind throws a NullPointerException naming the
 * first ID it could not find.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class FragmentUserAuthenticationWallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionText;

  /**
   * A nested binding rather than a plain view, so the row's own children are already looked up by
   * LayoutLegalDocsRowBinding.bind.
   */
  @NonNull
  public final LayoutLegalDocsRowBinding legalDocsLayout;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView mainTitle;

  @NonNull
  public final TextView noAccountYetText;

  @NonNull
  public final TextView registerButton;

  /**
   * Private, so the only way in is bind, which calls it after every lookup has succeeded; no field
   * is null as built here.
   */
  private FragmentUserAuthenticationWallBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionText, @NonNull LayoutLegalDocsRowBinding legalDocsLayout,
      @NonNull MaterialButton loginButton, @NonNull TextView mainTitle,
      @NonNull TextView noAccountYetText, @NonNull TextView registerButton) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.legalDocsLayout = legalDocsLayout;
    this.loginButton = loginButton;
    this.mainTitle = mainTitle;
    this.noAccountYetText = noAccountYetText;
    this.registerButton = registerButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached from any parent; the caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static FragmentUserAuthenticationWallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserAuthenticationWallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the returned view is the layout's own root, which bind needs;
    // LayoutInflater returns the parent instead when attaching, and the parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.fragment_user_authentication_wall, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserAuthenticationWallBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves the block with id still set to the ID that was not found, so a
    // single error path reports it.
    missingId: {
      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.legal_docs_layout;
      View legalDocsLayout = ViewBindings.findChildViewById(rootView, id);
      if (legalDocsLayout == null) {
        break missingId;
      }
      // Runs only after the null check; a child missing inside the row makes
      // LayoutLegalDocsRowBinding.bind throw on its own.
      LayoutLegalDocsRowBinding binding_legalDocsLayout = LayoutLegalDocsRowBinding.bind(legalDocsLayout);

      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.main_title;
      TextView mainTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainTitle == null) {
        break missingId;
      }

      id = R.id.no_account_yet_text;
      TextView noAccountYetText = ViewBindings.findChildViewById(rootView, id);
      if (noAccountYetText == null) {
        break missingId;
      }

      id = R.id.register_button;
      TextView registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout; any other root type throws a
      // ClassCastException here.
      return new FragmentUserAuthenticationWallBinding((ConstraintLayout) rootView, descriptionText,
          binding_legalDocsLayout, loginButton, mainTitle, noAccountYetText, registerButton);
    }
    // getResourceName gives the full name in package:type/entry form; for example, a missing
    // login_button is reported with its id/login_button name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
