/*
 * Holds the thirteen views of the item_vehicle_features_highlights layout and the
 * VehicleFeaturesHighlightsViewModel bound to them. Callers obtain an instance only through the
 * static inflate or bind methods, which pass the layout id to the data binding library. The
 * library returns a concrete subclass that implements setItemViewModel. The view model then works
 * on the public view fields declared here.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleFeaturesHighlightsViewModel;

/**
 * Holder for the views of item_vehicle_features_highlights: up to three features, each an image
 * and a title, and an arrow to the full list. The view model fills them in setDataBinding.
 */
public abstract class ItemVehicleFeaturesHighlightsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrowIcon;

  /**
   * featureOne, featureTwo and featureThree are the container layouts; each one has its own image
   * and title field.
   */
  @NonNull
  public final LinearLayout featureOne;

  @NonNull
  public final ImageView featureOneImage;

  @NonNull
  public final TextView featureOneTitle;

  @NonNull
  public final LinearLayout featureThree;

  @NonNull
  public final ImageView featureThreeImage;

  @NonNull
  public final TextView featureThreeTitle;

  @NonNull
  public final LinearLayout featureTwo;

  @NonNull
  public final ImageView featureTwoImage;

  @NonNull
  public final TextView featureTwoTitle;

  @NonNull
  public final ConstraintLayout featuresHighlight;

  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final TextView title;

  @Bindable
  protected VehicleFeaturesHighlightsViewModel mItemViewModel;

  /**
   * The parameters are in alphabetical order, which puts the featureThree views before the
   * featureTwo views; same-typed neighbours such as the three image views or the two
   * ConstraintLayouts would compile in the wrong order and bind the wrong views.
   */
  protected ItemVehicleFeaturesHighlightsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView arrowIcon, LinearLayout featureOne, ImageView featureOneImage,
      TextView featureOneTitle, LinearLayout featureThree, ImageView featureThreeImage,
      TextView featureThreeTitle, LinearLayout featureTwo, ImageView featureTwoImage,
      TextView featureTwoTitle, ConstraintLayout featuresHighlight, ConstraintLayout frameLayout,
      TextView title) {
    // Passes on how many observable fields the subclass watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowIcon = arrowIcon;
    this.featureOne = featureOne;
    this.featureOneImage = featureOneImage;
    this.featureOneTitle = featureOneTitle;
    this.featureThree = featureThree;
    this.featureThreeImage = featureThreeImage;
    this.featureThreeTitle = featureThreeTitle;
    this.featureTwo = featureTwo;
    this.featureTwoImage = featureTwoImage;
    this.featureTwoTitle = featureTwoTitle;
    this.featuresHighlight = featuresHighlight;
    this.frameLayout = frameLayout;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable VehicleFeaturesHighlightsViewModel itemViewModel);

  @Nullable
  public VehicleFeaturesHighlightsViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemVehicleFeaturesHighlightsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleFeaturesHighlightsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library inflates and binds together; root is used as the parent, and the view is
    // attached to it only when attachToRoot is true.
    return ViewDataBinding.<ItemVehicleFeaturesHighlightsBinding>inflateInternal(inflater, R.layout.item_vehicle_features_highlights, root, attachToRoot, component);
  }

  @NonNull
  public static ItemVehicleFeaturesHighlightsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleFeaturesHighlightsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root gets no container layout params until it is added to one.
    return ViewDataBinding.<ItemVehicleFeaturesHighlightsBinding>inflateInternal(inflater, R.layout.item_vehicle_features_highlights, null, false, component);
  }

  @NonNull
  public static ItemVehicleFeaturesHighlightsBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated instead of creating new views.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleFeaturesHighlightsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_vehicle_features_highlights layout.
    return (ItemVehicleFeaturesHighlightsBinding)bind(component, view, R.layout.item_vehicle_features_highlights);
  }
}
