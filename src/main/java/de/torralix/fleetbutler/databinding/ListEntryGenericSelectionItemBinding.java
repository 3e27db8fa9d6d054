/*
 * Finds the image and title of the list_entry_generic_selection_item layout and keeps them with
 * the ConstraintLayout root, which also serves as the frame. inflate creates the views and then
 * calls bind, which looks up each child and throws on the first one it cannot find.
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

/**
 * View binding for list_entry_generic_selection_item: an optional image and a title in a tappable
 * frame. The root view is also the frame.
 */
public final class ListEntryGenericSelectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  private ListEntryGenericSelectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout frame, @NonNull ImageView image, @NonNull TextView title) {
    this.rootView = rootView;
    this.frame = frame;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryGenericSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEntryGenericSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent's layout params still apply and the returned
    // root is the item itself.
    View root = inflater.inflate(R.layout.list_entry_generic_selection_item, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEntryGenericSelectionItemBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that fails breaks out with id holding that view's id.
    missingId: {
      // The frame is the root itself, so it needs no lookup.
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.image;
      // The image view must exist in the layout even if it shows nothing; because it is checked
      // before title, a layout missing both reports image.
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ListEntryGenericSelectionItemBinding((ConstraintLayout) rootView, frame, image,
          title);
    }
    // Converts the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
