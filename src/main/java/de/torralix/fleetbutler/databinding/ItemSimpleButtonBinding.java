/*
 * Declares the single button of the item_simple_button row and the SimpleButtonViewModel held for
 * it, and leaves the binding to a subclass. New rows come from the inflate overloads and existing
 * rows from bind. Each of these resolves to a ViewDataBinding helper with the item_simple_button
 * layout id.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel;

/**
 * Holder for the views of item_simple_button: one full-width button.
 */
public abstract class ItemSimpleButtonBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton button;

  /**
   * Null until the subclass's setter runs; getItemViewModel returns the last value set.
   */
  @Bindable
  protected SimpleButtonViewModel mItemViewModel;

  /**
   * The button arrives already found in the layout and is kept in a final field for the binding's
   * lifetime.
   */
  protected ItemSimpleButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }

  public abstract void setItemViewModel(@Nullable SimpleButtonViewModel itemViewModel);

  @Nullable
  public SimpleButtonViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemSimpleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the caller must add the returned row to root or to another parent.
    return ViewDataBinding.<ItemSimpleButtonBinding>inflateInternal(inflater, R.layout.item_simple_button, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSimpleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row is returned detached.
    return ViewDataBinding.<ItemSimpleButtonBinding>inflateInternal(inflater, R.layout.item_simple_button, null, false, component);
  }

  @NonNull
  public static ItemSimpleButtonBinding bind(@NonNull View view) {
    // Uses the default component; the cast inside the two-argument overload expects a view from
    // item_simple_button.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_simple_button layout.
    return (ItemSimpleButtonBinding)bind(component, view, R.layout.item_simple_button);
  }
}
