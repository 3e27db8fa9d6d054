/*
 * Gives typed access to the frame, icon, title and description views of the
 * item_list_outstanding_more_info_action layout and holds the
 * ListOutstandingMoreInfoActionViewModel shown in them. An inflate overload creates the layout and
 * its binding, and bind wraps a view already built from it. The overloads without a component
 * argument look up DataBindingUtil's default component and call the deprecated overloads.
 * setItemViewModel is left to the implementing class, which stores the model in mItemViewModel,
 * the field getItemViewModel returns.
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
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ListOutstandingMoreInfoActionViewModel;

/**
 * Holder for the views of item_list_outstanding_more_info_action: icon, title and description of
 * a row that asks for an outstanding step; the row forwards clicks to the view model.
 */
public abstract class ItemListOutstandingMoreInfoActionBinding extends ViewDataBinding {
  @NonNull
  public final TextView description;

  /**
   * The layout's root view; the implementing class puts the row's click listener on it, so it
   * handles taps over the whole row.
   */
  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  /**
   * Null until a model is set. The implementing class reads it on each rebind and on each click.
   */
  @Bindable
  protected ListOutstandingMoreInfoActionViewModel mItemViewModel;

  protected ItemListOutstandingMoreInfoActionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView description, ConstraintLayout frame, ImageView icon,
      TextView title) {
    // The base class sizes its field listener bookkeeping from this count; the implementing class
    // passes zero.
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.frame = frame;
    this.icon = icon;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable ListOutstandingMoreInfoActionViewModel itemViewModel);

  @Nullable
  public ListOutstandingMoreInfoActionViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemListOutstandingMoreInfoActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the row is added to root at once, which a RecyclerView row must not
    // do; adapters pass false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemListOutstandingMoreInfoActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id passed here fixes which layout is inflated, so the result can always be cast
    // to this binding type.
    return ViewDataBinding.<ItemListOutstandingMoreInfoActionBinding>inflateInternal(inflater, R.layout.item_list_outstanding_more_info_action, root, attachToRoot, component);
  }

  @NonNull
  public static ItemListOutstandingMoreInfoActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemListOutstandingMoreInfoActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so layout parameters from the row's XML root are not applied until the
    // view is added somewhere.
    return ViewDataBinding.<ItemListOutstandingMoreInfoActionBinding>inflateInternal(inflater, R.layout.item_list_outstanding_more_info_action, null, false, component);
  }

  @NonNull
  public static ItemListOutstandingMoreInfoActionBinding bind(@NonNull View view) {
    // Uses the default component, which may be null when the app has set none.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemListOutstandingMoreInfoActionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_list_outstanding_more_info_action layout.
    return (ItemListOutstandingMoreInfoActionBinding)bind(component, view, R.layout.item_list_outstanding_more_info_action);
  }
}
