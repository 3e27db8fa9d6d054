/*
 * Abstract holder for the item_simple_text views: the root FrameLayout and a TextView kept as
 * final fields, plus the SimpleTextViewModel last given to the binding. The static inflate
 * overloads build a new view tree from R.layout.item_simple_text, and the bind overloads wrap a
 * root that is already inflated. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() on to the deprecated ones that take it. How the model
 * reaches the views is left to the subclass through setItemViewModel.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleTextViewModel;

/**
 * Holder for the views of item_simple_text: one text; colour, typeface and alignment are set by
 * the view model in setDataBinding.
 */
public abstract class ItemSimpleTextBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final TextView title;

  @Bindable
  protected SimpleTextViewModel mItemViewModel;

  /**
   * The views arrive already located by the subclass constructor, and _localFieldCount goes
   * straight to ViewDataBinding as the number of observable fields to track.
   */
  protected ItemSimpleTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frame, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable SimpleTextViewModel itemViewModel);

  @Nullable
  public SimpleTextViewModel getItemViewModel() {
    return mItemViewModel;
  }

  /**
   * As with LayoutInflater.inflate, when attachToRoot is false root only supplies layout params
   * and the new view is not added to it.
   */
  @NonNull
  public static ItemSimpleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSimpleTextBinding>inflateInternal(inflater, R.layout.item_simple_text, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container until it is added
   * somewhere.
   */
  @NonNull
  public static ItemSimpleTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSimpleTextBinding>inflateInternal(inflater, R.layout.item_simple_text, null, false, component);
  }

  @NonNull
  public static ItemSimpleTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleTextBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_simple_text layout.
    return (ItemSimpleTextBinding)bind(component, view, R.layout.item_simple_text);
  }
}
