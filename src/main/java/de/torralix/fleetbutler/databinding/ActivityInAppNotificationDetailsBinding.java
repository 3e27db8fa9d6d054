/*
 * Binds the in-app notification details layout. inflate creates the layout without attaching it,
 * adds it to a parent when asked, and hands it to bind. bind finds the four child views by id in
 * the order action, bottom separator, text block, title, and stops at the first one that is
 * absent. The root is cast to ConstraintLayout only after all four are found.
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

/**
 * View binding for activity_in_app_notification_details: the notification's title and text and
 * its optional action button.
 */
public final class ActivityInAppNotificationDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton action;

  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final TextView textBlock;

  @NonNull
  public final TextView title;

  private ActivityInAppNotificationDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton action, @NonNull View bottomSeparator, @NonNull TextView textBlock,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.action = action;
    this.bottomSeparator = bottomSeparator;
    this.textBlock = textBlock;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInAppNotificationDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInAppNotificationDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false still lets the inflater build LayoutParams from that
    // parent.
    View root = inflater.inflate(R.layout.activity_in_app_notification_details, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInAppNotificationDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that fails breaks out with id holding that view's id.
    missingId: {
      id = R.id.action;
      MaterialButton action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.bottom_separator;
      View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.text_block;
      TextView textBlock = ViewBindings.findChildViewById(rootView, id);
      if (textBlock == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a ConstraintLayout, even though every
      // child view was found.
      return new ActivityInAppNotificationDetailsBinding((ConstraintLayout) rootView, action,
          bottomSeparator, textBlock, title);
    }
    // Example: if bottom_separator is absent, the break happens while id still holds
    // R.id.bottom_separator, so the message names that view. The text block and title are not
    // checked at all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
