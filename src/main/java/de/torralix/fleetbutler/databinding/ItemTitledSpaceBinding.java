/*
 * Abstract holder for item_titled_space: a LinearLayout root kept in spaceLayout, a TextView
 * title, and the TitledSpaceViewModel last set on the binding. The static inflate overloads create
 * views from R.layout.item_titled_space with or without a parent, and the bind overloads wrap a
 * root that is already inflated. Overloads without a component fall back to
 * DataBindingUtil.getDefaultComponent(). Copying model data into the views is the subclass's job
 * through setItemViewModel.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.TitledSpaceViewModel;

/**
 * Holder for the views of item_titled_space: a section spacer with an optional caption.
 */
public abstract class ItemTitledSpaceBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout spaceLayout;

  @NonNull
  public final TextView title;

  @Bindable
  protected TitledSpaceViewModel mItemViewModel;

  protected ItemTitledSpaceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout spaceLayout, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spaceLayout = spaceLayout;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable TitledSpaceViewModel itemViewModel);

  @Nullable
  public TitledSpaceViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemTitledSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTitledSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the new view is added to root right away, and when it is false
    // root only lends layout params.
    return ViewDataBinding.<ItemTitledSpaceBinding>inflateInternal(inflater, R.layout.item_titled_space, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTitledSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTitledSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTitledSpaceBinding>inflateInternal(inflater, R.layout.item_titled_space, null, false, component);
  }

  /**
   * This wraps a view already inflated from item_titled_space without inflating it again.
   */
  @NonNull
  public static ItemTitledSpaceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTitledSpaceBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_titled_space layout.
    return (ItemTitledSpaceBinding)bind(component, view, R.layout.item_titled_space);
  }
}
