/*
 * Binds the list_entry_legal_doc layout to typed view fields. Both inflate overloads create the
 * view tree and hand its root to bind, which looks up the three child views by ID and wraps them
 * together with the root. The root is exposed twice, once through getRoot and once as the frame
 * field. If any child is absent, bind throws a NullPointerException that names the missing
 * resource.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class ListEntryLegalDocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView disclosureIcon;

  /**
   * Same object as rootView: bind fills it by casting the root itself rather than looking up a
   * child, so the layout's root must be a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private ListEntryLegalDocBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView disclosureIcon, @NonNull ConstraintLayout frame,
      @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.disclosureIcon = disclosureIcon;
    this.frame = frame;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryLegalDocBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEntryLegalDocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the inflated root is returned rather than the parent, and
    // attaching is done by hand afterwards; parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.list_entry_legal_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEntryLegalDocBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup break out with id still holding the ID that was
    // not found, so a single error path can report which view is missing.
    missingId: {
      id = R.id.disclosure_icon;
      ImageView disclosureIcon = ViewBindings.findChildViewById(rootView, id);
      if (disclosureIcon == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with a ClassCastException rather
      // than the missing-view error below.
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ListEntryLegalDocBinding((ConstraintLayout) rootView, disclosureIcon, frame, icon,
          title);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
