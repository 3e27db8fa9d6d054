/*
 * Holds the eight views of the item_vehicle_data layout and the VehicleDataViewModel bound to
 * them. The inflate and bind methods give the layout id to the data binding library, which creates
 * a concrete subclass. That subclass implements setItemViewModel and fills these view fields from
 * the model.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel;

/**
 * Holder for the views of item_vehicle_data: an icon card, title and subtitle, and at the end an
 * action text or a trailing icon.
 */
public abstract class ItemVehicleDataBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionButton;

  @NonNull
  public final ImageView dataImage;

  @NonNull
  public final ConstraintLayout endLayout;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final CardView imageFrame;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @Bindable
  protected VehicleDataViewModel mItemViewModel;

  /**
   * The parameters follow the alphabetical order of the field names; endLayout and frame are both
   * ConstraintLayouts and title and subtitle are both TextViews, so passing them in the wrong
   * order would compile but bind the wrong views.
   */
  protected ItemVehicleDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView actionButton, ImageView dataImage, ConstraintLayout endLayout,
      ConstraintLayout frame, CardView imageFrame, ImageView secondIcon, TextView subtitle,
      TextView title) {
    // The count of observable fields the subclass registers with the base class.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.dataImage = dataImage;
    this.endLayout = endLayout;
    this.frame = frame;
    this.imageFrame = imageFrame;
    this.secondIcon = secondIcon;
    this.subtitle = subtitle;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable VehicleDataViewModel itemViewModel);

  @Nullable
  public VehicleDataViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemVehicleDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the app-wide default component, which can be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates and binds in one library call; attachToRoot decides whether the new view is added
    // to root.
    return ViewDataBinding.<ItemVehicleDataBinding>inflateInternal(inflater, R.layout.item_vehicle_data, root, attachToRoot, component);
  }

  @NonNull
  public static ItemVehicleDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the new root has no container layout params until the caller
    // adds it somewhere.
    return ViewDataBinding.<ItemVehicleDataBinding>inflateInternal(inflater, R.layout.item_vehicle_data, null, false, component);
  }

  @NonNull
  public static ItemVehicleDataBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_vehicle_data layout.
    return (ItemVehicleDataBinding)bind(component, view, R.layout.item_vehicle_data);
  }
}
