/*
 * Looks up the nine child views of the driver licence verification info layout by id and keeps
 * them in final fields, together with the root that getRoot returns. Both inflate overloads end in
 * bind, which checks every required view in a fixed order and throws on the first one that is
 * absent. A binding therefore either holds all its views or is never created.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

/**
 * View binding for activity_driver_license_verification_info: the current status, the latest
 * attempt's details and the next action. The root must be a ConstraintLayout.
 */
public final class ActivityDriverLicenseVerificationInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ImageView currentStatusImage;

  @NonNull
  public final TextView currentStatusSubtitle;

  @NonNull
  public final TextView currentStatusValidUntil;

  /**
   * This binding provides only the list view; no adapter or layout manager is set on it here.
   */
  @NonNull
  public final RecyclerView latestAttemptInfo;

  @NonNull
  public final LinearLayout noActionLayout;

  @NonNull
  public final TextView noActionTitle;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private ActivityDriverLicenseVerificationInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull ImageView currentStatusImage,
      @NonNull TextView currentStatusSubtitle, @NonNull TextView currentStatusValidUntil,
      @NonNull RecyclerView latestAttemptInfo, @NonNull LinearLayout noActionLayout,
      @NonNull TextView noActionTitle, @NonNull LinearLayout statusLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.currentStatusImage = currentStatusImage;
    this.currentStatusSubtitle = currentStatusSubtitle;
    this.currentStatusValidUntil = currentStatusValidUntil;
    this.latestAttemptInfo = latestAttemptInfo;
    this.noActionLayout = noActionLayout;
    this.noActionTitle = noActionTitle;
    this.statusLayout = statusLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDriverLicenseVerificationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriverLicenseVerificationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the returned view the layout's own root, which bind
    // needs. A non-null parent still supplies the LayoutParams.
    View root = inflater.inflate(R.layout.activity_driver_license_verification_info, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup goes through rootView's children, so the views may also come from an included
   * layout that keeps these ids.
   */
  @NonNull
  public static ActivityDriverLicenseVerificationInfoBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that fails breaks out with id holding that view's id.
    missingId: {
      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.current_status_image;
      ImageView currentStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusImage == null) {
        break missingId;
      }

      id = R.id.current_status_subtitle;
      TextView currentStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.current_status_valid_until;
      TextView currentStatusValidUntil = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusValidUntil == null) {
        break missingId;
      }

      id = R.id.latest_attempt_info;
      RecyclerView latestAttemptInfo = ViewBindings.findChildViewById(rootView, id);
      if (latestAttemptInfo == null) {
        break missingId;
      }

      id = R.id.no_action_layout;
      LinearLayout noActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noActionLayout == null) {
        break missingId;
      }

      id = R.id.no_action_title;
      TextView noActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (noActionTitle == null) {
        break missingId;
      }

      id = R.id.status_layout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // This point is reached only after all nine views were found. The cast then throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ActivityDriverLicenseVerificationInfoBinding((ConstraintLayout) rootView,
          actionButton, currentStatusImage, currentStatusSubtitle, currentStatusValidUntil,
          latestAttemptInfo, noActionLayout, noActionTitle, statusLayout, swipeRefreshLayout);
    }
    // getResourceName turns the id into a full name of the form package:id/entry for the message.
    // An id that is not a resource would make it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is always this exception, never a null result, so callers need no null check on the
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
