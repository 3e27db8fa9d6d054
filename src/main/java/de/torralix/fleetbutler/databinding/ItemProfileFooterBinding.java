/*
 * Gives typed access to the profile footer item from layout item_profile_footer: an icon image
 * view, title and subtitle text views, and the FooterViewModel bound to them. Inflation and
 * binding go through ViewDataBinding.inflateInternal or ViewDataBinding.bind with that single
 * layout id. The overloads without a component pass DataBindingUtil.getDefaultComponent(). A
 * subclass implements setItemViewModel and keeps mItemViewModel current for getItemViewModel.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.FooterViewModel;

public abstract class ItemProfileFooterBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Null until setItemViewModel stores a model. getItemViewModel returns this reference unchanged.
   */
  @Bindable
  protected FooterViewModel mItemViewModel;

  protected ItemProfileFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView subtitle, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable FooterViewModel itemViewModel);

  @Nullable
  public FooterViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemProfileFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProfileFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemProfileFooterBinding>inflateInternal(inflater, R.layout.item_profile_footer, root, attachToRoot, component);
  }

  @NonNull
  public static ItemProfileFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProfileFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false keep the inflated root detached, so the caller adds it to a
    // container later.
    return ViewDataBinding.<ItemProfileFooterBinding>inflateInternal(inflater, R.layout.item_profile_footer, null, false, component);
  }

  @NonNull
  public static ItemProfileFooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProfileFooterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of item_profile_footer. The layout id tells the
    // library which binding to create.
    return (ItemProfileFooterBinding)bind(component, view, R.layout.item_profile_footer);
  }
}
