/*
 * Abstract holder for the item_space layout, whose only referenced view is the root FrameLayout
 * kept in spaceLayout, together with the SpaceViewModel last given to the binding. The inflate
 * overloads build a fresh view tree from R.layout.item_space with or without a parent, and the
 * bind overloads wrap a view already inflated from that layout. Variants without a component
 * argument route through DataBindingUtil.getDefaultComponent(). Applying the model is left to the
 * subclass's setItemViewModel.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SpaceViewModel;

/**
 * Holder for the views of item_space: an empty spacer whose height and colour the view model sets.
 */
public abstract class ItemSpaceBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout spaceLayout;

  @Bindable
  protected SpaceViewModel mItemViewModel;

  protected ItemSpaceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout spaceLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spaceLayout = spaceLayout;
  }

  public abstract void setItemViewModel(@Nullable SpaceViewModel itemViewModel);

  @Nullable
  public SpaceViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A component that is not null supplies binding adapters to the subclass, while root and
   * attachToRoot follow the rules of LayoutInflater.inflate.
   */
  @NonNull
  @Deprecated
  public static ItemSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSpaceBinding>inflateInternal(inflater, R.layout.item_space, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSpaceBinding>inflateInternal(inflater, R.layout.item_space, null, false, component);
  }

  @NonNull
  public static ItemSpaceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSpaceBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_space layout.
    return (ItemSpaceBinding)bind(component, view, R.layout.item_space);
  }
}
