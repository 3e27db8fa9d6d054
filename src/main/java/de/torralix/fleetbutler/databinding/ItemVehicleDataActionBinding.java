/*
 * Holds the nine views of the item_vehicle_data_action layout and the VehicleDataActionViewModel
 * bound to them. The static inflate and bind methods pass the layout id to the data binding
 * library, which returns an instance of a concrete subclass. That subclass implements
 * setItemViewModel and writes the model's values into the view fields declared here.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel;

/**
 * Holder for the views of item_vehicle_data_action: like item_vehicle_data, with a second title
 * part and a description under the subtitle.
 */
public abstract class ItemVehicleDataActionBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionButton;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView dataImage;

  @NonNull
  public final TextView description;

  @NonNull
  public final CardView imageFrame;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleMore;

  @Bindable
  protected VehicleDataActionViewModel mItemViewModel;

  /**
   * The views arrive in alphabetical order of their names, so a subclass must pass them in exactly
   * this order; title, titleMore, subtitle and description are all TextViews, so a swap would
   * still compile.
   */
  protected ItemVehicleDataActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView actionButton, Barrier barrier, ImageView dataImage, TextView description,
      CardView imageFrame, ImageView secondIcon, TextView subtitle, TextView title,
      TextView titleMore) {
    // _localFieldCount tells the base class how many observable fields the subclass watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.barrier = barrier;
    this.dataImage = dataImage;
    this.description = description;
    this.imageFrame = imageFrame;
    this.secondIcon = secondIcon;
    this.subtitle = subtitle;
    this.title = title;
    this.titleMore = titleMore;
  }

  public abstract void setItemViewModel(@Nullable VehicleDataActionViewModel itemViewModel);

  @Nullable
  public VehicleDataActionViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemVehicleDataActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is app-wide and may be null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library inflates and binds in one step; when attachToRoot is true it also adds the view
    // to root.
    return ViewDataBinding.<ItemVehicleDataActionBinding>inflateInternal(inflater, R.layout.item_vehicle_data_action, root, attachToRoot, component);
  }

  @NonNull
  public static ItemVehicleDataActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Because no parent is passed, the root gets no layout params from a container until it is
    // added to one.
    return ViewDataBinding.<ItemVehicleDataActionBinding>inflateInternal(inflater, R.layout.item_vehicle_data_action, null, false, component);
  }

  @NonNull
  public static ItemVehicleDataActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVehicleDataActionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_vehicle_data_action layout.
    return (ItemVehicleDataActionBinding)bind(component, view, R.layout.item_vehicle_data_action);
  }
}
