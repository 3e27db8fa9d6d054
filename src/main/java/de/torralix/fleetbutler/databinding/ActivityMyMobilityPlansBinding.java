/*
 * Gives typed access to the views of the activity_my_mobility_plans layout: the app bar and
 * toolbar, title and subtitle, a teaser image and a container frame. Inflating and binding follow
 * the same path as the other view bindings here. Each inflate call builds the layout and passes
 * its root to bind, which finds the six views by id and passes them to the private constructor. If
 * any view is missing, bind throws instead of returning a partial binding.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class ActivityMyMobilityPlansBinding implements androidx.viewbinding.ViewBinding {

  /**
   * bind casts the root to ConstraintLayout, so the layout must use that as its root element.
   */
  @androidx.annotation.NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final com.google.android.material.appbar.AppBarLayout appbar;

  /**
   * Plain frame that holds other content; the binding only exposes it and never fills it.
   */
  @androidx.annotation.NonNull
  public final android.widget.FrameLayout containerFrame;

  @androidx.annotation.NonNull
  public final android.widget.TextView subtitle;

  @androidx.annotation.NonNull
  public final android.widget.ImageView teaserImage;

  @androidx.annotation.NonNull
  public final android.widget.TextView title;

  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  private ActivityMyMobilityPlansBinding(@androidx.annotation.NonNull
      androidx.constraintlayout.widget.ConstraintLayout rootView,
      @androidx.annotation.NonNull com.google.android.material.appbar.AppBarLayout appbar,
      @androidx.annotation.NonNull android.widget.FrameLayout containerFrame,
      @androidx.annotation.NonNull android.widget.TextView subtitle,
      @androidx.annotation.NonNull android.widget.ImageView teaserImage,
      @androidx.annotation.NonNull android.widget.TextView title,
      @androidx.annotation.NonNull androidx.appcompat.widget.Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.containerFrame = containerFrame;
    this.subtitle = subtitle;
    this.teaserImage = teaserImage;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @androidx.annotation.NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ActivityMyMobilityPlansBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    // Without a parent, layout parameters on the root element are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ActivityMyMobilityPlansBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached, so the returned view is the layout root rather than the parent, and
    // attaches it with addView only when asked. parent must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_my_mobility_plans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run from appbar to toolbar, and the first one that returns null decides which id
   * the exception names.
   */
  @androidx.annotation.NonNull
  public static ActivityMyMobilityPlansBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be named in the exception.
    int id;
    // Any break leaves the block and skips the return, so the code after the block runs only when
    // a view is missing.
    missingId: {
      id = R.id.appbar;
      com.google.android.material.appbar.AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.container_frame;
      android.widget.FrameLayout containerFrame = ViewBindings.findChildViewById(rootView, id);
      if (containerFrame == null) {
        break missingId;
      }

      id = R.id.subtitle;
      android.widget.TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.teaser_image;
      android.widget.ImageView teaserImage = ViewBindings.findChildViewById(rootView, id);
      if (teaserImage == null) {
        break missingId;
      }

      id = R.id.title;
      android.widget.TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      androidx.appcompat.widget.Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This is reached only after all six lookups succeed.
      return new ActivityMyMobilityPlansBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          appbar, containerFrame, subtitle, teaserImage, title, toolbar);
    }
    // The full name reads like "de.torralix.fleetbutler:id/subtitle" when the subtitle view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
