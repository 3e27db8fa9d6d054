/*
 * Holds the six views of a simple action row together with the SimpleActionViewModel bound to it.
 * A concrete subclass receives the views, writes mItemViewModel and does the binding. The inflate
 * methods create the row from item_simple_action, and bind attaches to a row that already exists.
 * Every overload without a component argument forwards the default component to the overload that
 * takes one.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel;

/**
 * Holder for the views of item_simple_action: icon, title, a number badge, an action text and a
 * trailing icon. The drawables are set by the view model in setDataBinding.
 */
public abstract class ItemSimpleActionBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionButton;

  @NonNull
  public final TextView badge;

  @NonNull
  public final ImageView dataImage;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView title;

  /**
   * The last model passed to the subclass's setter, or null before any call; getItemViewModel
   * returns this same reference.
   */
  @Bindable
  protected SimpleActionViewModel mItemViewModel;

  /**
   * The arguments must come in the declared order, action text first and title last; each one is
   * stored once in a final field.
   */
  protected ItemSimpleActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView actionButton, TextView badge, ImageView dataImage, ConstraintLayout frame,
      ImageView secondIcon, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.badge = badge;
    this.dataImage = dataImage;
    this.frame = frame;
    this.secondIcon = secondIcon;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable SimpleActionViewModel itemViewModel);

  @Nullable
  public SimpleActionViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemSimpleActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component comes from DataBindingUtil and stays null unless the app has
    // registered one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the row to root immediately; false leaves adding it to the caller.
    return ViewDataBinding.<ItemSimpleActionBinding>inflateInternal(inflater, R.layout.item_simple_action, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSimpleActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned row is detached until the caller adds it somewhere.
    return ViewDataBinding.<ItemSimpleActionBinding>inflateInternal(inflater, R.layout.item_simple_action, null, false, component);
  }

  @NonNull
  public static ItemSimpleActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleActionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_simple_action layout.
    return (ItemSimpleActionBinding)bind(component, view, R.layout.item_simple_action);
  }
}
