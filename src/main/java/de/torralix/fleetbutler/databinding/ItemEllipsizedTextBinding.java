/*
 * Holds the views of item_ellipsized_text and the EllipsizedTextViewModel behind them, on top of
 * ViewDataBinding. The views are a shortened text and a more button, both inside one LinearLayout.
 * The static factories all pass the item_ellipsized_text layout id to ViewDataBinding, and the
 * overloads without a component use the default one. The abstract setItemViewModel means every
 * usable instance is a concrete subclass returned by those factories.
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
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel;

/**
 * Holder for the views of item_ellipsized_text: a shortened text and the button that shows all of
 * it.
 */
public abstract class ItemEllipsizedTextBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout ellipsizedTextFrame;

  /**
   * Declared as a TextView; it behaves as a button only through click handling attached to it.
   */
  @NonNull
  public final TextView moreButton;

  @NonNull
  public final TextView text;

  @Bindable
  protected EllipsizedTextViewModel mItemViewModel;

  /**
   * Forwards the component, root and count of observed fields to ViewDataBinding before keeping
   * the three views.
   */
  protected ItemEllipsizedTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout ellipsizedTextFrame, TextView moreButton, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ellipsizedTextFrame = ellipsizedTextFrame;
    this.moreButton = moreButton;
    this.text = text;
  }

  /**
   * Implemented by the concrete binding; a null argument is permitted.
   */
  public abstract void setItemViewModel(@Nullable EllipsizedTextViewModel itemViewModel);

  @Nullable
  public EllipsizedTextViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemEllipsizedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds DataBindingUtil's default component, which can be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemEllipsizedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates item_ellipsized_text. If attachToRoot is true, the row is added to
    // root immediately.
    return ViewDataBinding.<ItemEllipsizedTextBinding>inflateInternal(inflater, R.layout.item_ellipsized_text, root, attachToRoot, component);
  }

  @NonNull
  public static ItemEllipsizedTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemEllipsizedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation with no parent, so no LayoutParams are set on the row yet.
    return ViewDataBinding.<ItemEllipsizedTextBinding>inflateInternal(inflater, R.layout.item_ellipsized_text, null, false, component);
  }

  @NonNull
  public static ItemEllipsizedTextBinding bind(@NonNull View view) {
    // Wraps an existing item_ellipsized_text view with the default component instead of inflating
    // a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemEllipsizedTextBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_ellipsized_text layout.
    return (ItemEllipsizedTextBinding)bind(component, view, R.layout.item_ellipsized_text);
  }
}
