/*
 * Holds the three views of item_detailed_text and the DetailedTextViewModel they render, on top of
 * ViewDataBinding. Each inflate and bind overload reaches ViewDataBinding with the
 * item_detailed_text layout id. The ones without a component argument pass DataBindingUtil's
 * default. setItemViewModel is abstract, so only a concrete subclass returned by those factories
 * can be used.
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
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel;

/**
 * Holder for the views of item_detailed_text: a title over a details text.
 */
public abstract class ItemDetailedTextBinding extends ViewDataBinding {
  @NonNull
  public final TextView detailsText;

  /**
   * Typed as ConstraintLayout; it is the container holding title and detailsText.
   */
  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final TextView title;

  @Bindable
  protected DetailedTextViewModel mItemViewModel;

  /**
   * Hands the component, root and observed field count to ViewDataBinding, then keeps the three
   * view references.
   */
  protected ItemDetailedTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView detailsText, ConstraintLayout frameLayout, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailsText = detailsText;
    this.frameLayout = frameLayout;
    this.title = title;
  }

  /**
   * The concrete binding implements this; null is allowed.
   */
  public abstract void setItemViewModel(@Nullable DetailedTextViewModel itemViewModel);

  @Nullable
  public DetailedTextViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemDetailedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, which is null unless the app registered one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDetailedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only provides LayoutParams and the row is returned unattached.
    return ViewDataBinding.<ItemDetailedTextBinding>inflateInternal(inflater, R.layout.item_detailed_text, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDetailedTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDetailedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent at all, so the row has no LayoutParams until a container adds it.
    return ViewDataBinding.<ItemDetailedTextBinding>inflateInternal(inflater, R.layout.item_detailed_text, null, false, component);
  }

  @NonNull
  public static ItemDetailedTextBinding bind(@NonNull View view) {
    // Binds a view already inflated from item_detailed_text instead of inflating, using the
    // default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDetailedTextBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_detailed_text layout.
    return (ItemDetailedTextBinding)bind(component, view, R.layout.item_detailed_text);
  }
}
