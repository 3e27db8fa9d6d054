/*
 * Finds the title and value TextViews of the list_entry_generic_key_value layout and keeps them
 * with the ConstraintLayout root. inflate creates the views and then calls bind, which looks up
 * each child in turn and throws on the first one that is missing.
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

import de.torralix.fleetbutler.R;

/**
 * View binding for list_entry_generic_key_value: a title and its value. The root view is also the
 * row frame.
 */
public final class ListEntryGenericKeyValueBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, so both fields always refer to one view.
   */
  @NonNull
  public final ConstraintLayout rowFrame;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView value;

  private ListEntryGenericKeyValueBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rowFrame, @NonNull TextView title, @NonNull TextView value) {
    this.rootView = rootView;
    this.rowFrame = rowFrame;
    this.title = title;
    this.value = value;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryGenericKeyValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEntryGenericKeyValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached, so the parent's layout params apply while the returned root
    // stays the row itself.
    View root = inflater.inflate(R.layout.list_entry_generic_key_value, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEntryGenericKeyValueBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that fails breaks out with id holding that view's id.
    missingId: {
      // The rowFrame is the root itself, so it needs no lookup.
      ConstraintLayout rowFrame = (ConstraintLayout) rootView;

      id = R.id.title;
      // title is checked before value, so when both are missing the exception names title.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ListEntryGenericKeyValueBinding((ConstraintLayout) rootView, rowFrame, title,
          value);
    }
    // Builds the full resource name of the failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
