/*
 * Gives typed access to the text view of the item_long_text layout and holds the LongTextViewModel
 * shown in it. An inflate overload builds the layout with its binding, and bind wraps a view that
 * was built from that layout earlier. The overloads without a component use DataBindingUtil's
 * default one and forward to the deprecated versions. The implementing class supplies
 * setItemViewModel, which stores the model in mItemViewModel for getItemViewModel to return.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.LongTextViewModel;

/**
 * Holder for the views of item_long_text: one multi-line text; the whole row forwards clicks.
 */
public abstract class ItemLongTextBinding extends ViewDataBinding {
  @NonNull
  public final TextView text;

  @Bindable
  protected LongTextViewModel mItemViewModel;

  protected ItemLongTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView text) {
    // The base class uses the local field count to size its bookkeeping for observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.text = text;
  }

  public abstract void setItemViewModel(@Nullable LongTextViewModel itemViewModel);

  @Nullable
  public LongTextViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemLongTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component may be null when none has been set; the inflate path accepts that.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLongTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemLongTextBinding>inflateInternal(inflater, R.layout.item_long_text, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLongTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLongTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The view comes back unattached, so the caller adds it to a parent, for example in a
    // RecyclerView adapter.
    return ViewDataBinding.<ItemLongTextBinding>inflateInternal(inflater, R.layout.item_long_text, null, false, component);
  }

  @NonNull
  public static ItemLongTextBinding bind(@NonNull View view) {
    // Passes the default component on; the view given must come from item_long_text, or the bind
    // call fails.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLongTextBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_long_text layout.
    return (ItemLongTextBinding)bind(component, view, R.layout.item_long_text);
  }
}
