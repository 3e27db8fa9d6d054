/*
 * Binds the my organizations layout, whose only required child is the organizations RecyclerView.
 * inflate creates the layout without attaching it, adds the root to the parent when asked, and
 * passes it to bind. bind finds the list by id and wraps it, with the root cast to
 * ConstraintLayout.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * View binding for activity_my_organizations: the list of the user's organizations.
 */
public final class ActivityMyOrganizationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView organizations;

  private ActivityMyOrganizationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView organizations) {
    this.rootView = rootView;
    this.organizations = organizations;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyOrganizationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyOrganizationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that the view passed to bind is the layout's root and not the
    // parent.
    View root = inflater.inflate(R.layout.activity_my_organizations, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent makes this call throw.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyOrganizationsBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that fails breaks out with id holding that view's id.
    missingId: {
      id = R.id.organizations;
      RecyclerView organizations = ViewBindings.findChildViewById(rootView, id);
      if (organizations == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout gets past the lookup and then fails here with
      // ClassCastException.
      return new ActivityMyOrganizationsBinding((ConstraintLayout) rootView, organizations);
    }
    // Reached only when the list was not found; id then holds R.id.organizations, so that is the
    // name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
