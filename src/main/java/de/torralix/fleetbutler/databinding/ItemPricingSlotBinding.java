/*
 * Declares the typed view fields and the factory methods for the item_pricing_slot row, and leaves
 * setItemViewModel to a subclass that supplies the views and does the binding. Callers either
 * inflate a new row with one of the inflate overloads or attach to a row that already exists with
 * bind. All of these routes end in the ViewDataBinding helpers with the item_pricing_slot layout
 * id. The view model lives in mItemViewModel: the subclass's setter writes it and getItemViewModel
 * reads it back.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel;

/**
 * Holder for the views of item_pricing_slot: a title and a subtitle, each with an info text on the
 * right.
 */
public abstract class ItemPricingSlotBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView subtitleInfo;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleInfo;

  /**
   * Null until the subclass's setItemViewModel runs; getItemViewModel returns whatever was last
   * set, including a null.
   */
  @Bindable
  protected PricingSlotViewModel mItemViewModel;

  /**
   * The views arrive already resolved and are stored once in final fields, so a later rebind
   * reuses these same instances; the arguments must come in the declared order, which is
   * alphabetical by field name.
   */
  protected ItemPricingSlotBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout frameLayout, TextView subtitle, TextView subtitleInfo, TextView title,
      TextView titleInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.subtitle = subtitle;
    this.subtitleInfo = subtitleInfo;
    this.title = title;
    this.titleInfo = titleInfo;
  }

  public abstract void setItemViewModel(@Nullable PricingSlotViewModel itemViewModel);

  @Nullable
  public PricingSlotViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemPricingSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPricingSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params, and the caller adds the returned
    // row to a parent itself.
    return ViewDataBinding.<ItemPricingSlotBinding>inflateInternal(inflater, R.layout.item_pricing_slot, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPricingSlotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPricingSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the layout attributes on the row's root element have nothing to
    // resolve against until the row is added somewhere.
    return ViewDataBinding.<ItemPricingSlotBinding>inflateInternal(inflater, R.layout.item_pricing_slot, null, false, component);
  }

  @NonNull
  public static ItemPricingSlotBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPricingSlotBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_pricing_slot layout.
    return (ItemPricingSlotBinding)bind(component, view, R.layout.item_pricing_slot);
  }
}
