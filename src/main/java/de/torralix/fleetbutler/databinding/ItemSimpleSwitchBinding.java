/*
 * Declares the frame and switch of the item_simple_switch row, together with the
 * SimpleSwitchViewModel a subclass binds to them. New rows come from the inflate overloads and
 * existing rows from bind. All of these end in the ViewDataBinding helpers with the
 * item_simple_switch layout id, passing the default component unless the caller supplies one.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleSwitchViewModel;

/**
 * Holder for the views of item_simple_switch: one switch with its title as text.
 */
public abstract class ItemSimpleSwitchBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final SwitchCompat simpleSwitch;

  /**
   * Written only by the subclass's setter and null before the first call; getItemViewModel hands
   * back this reference.
   */
  @Bindable
  protected SimpleSwitchViewModel mItemViewModel;

  /**
   * The frame and the switch arrive already resolved, in this order, and stay fixed for the
   * binding's lifetime.
   */
  protected ItemSimpleSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout frame, SwitchCompat simpleSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
    this.simpleSwitch = simpleSwitch;
  }

  public abstract void setItemViewModel(@Nullable SimpleSwitchViewModel itemViewModel);

  @Nullable
  public SimpleSwitchViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemSimpleSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards DataBindingUtil's default component, which is null unless the app has registered
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the row is added to root immediately; with false, root only supplies
    // layout params.
    return ViewDataBinding.<ItemSimpleSwitchBinding>inflateInternal(inflater, R.layout.item_simple_switch, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSimpleSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the row must be added to a parent before its layout attributes
    // take effect.
    return ViewDataBinding.<ItemSimpleSwitchBinding>inflateInternal(inflater, R.layout.item_simple_switch, null, false, component);
  }

  @NonNull
  public static ItemSimpleSwitchBinding bind(@NonNull View view) {
    // Uses the default component; the view passed in must already hold an inflated
    // item_simple_switch row.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleSwitchBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_simple_switch layout.
    return (ItemSimpleSwitchBinding)bind(component, view, R.layout.item_simple_switch);
  }
}
