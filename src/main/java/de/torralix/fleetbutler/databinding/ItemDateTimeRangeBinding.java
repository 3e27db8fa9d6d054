/*
 * Holds the views of item_date_time_range and the DateTimeRangeViewModel they show, on top of
 * ViewDataBinding. The range is shown as a from part and an until part, each with a title and
 * value inside its own frame. All static factories pass the item_date_time_range layout id to
 * ViewDataBinding. The overloads without a component fill in the default one. setItemViewModel is
 * abstract, so the object returned is always a concrete subclass that supplies it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel;

/**
 * Holder for the views of item_date_time_range: the from and until texts, each in a tappable
 * frame, separated inside one card.
 */
public abstract class ItemDateTimeRangeBinding extends ViewDataBinding {
  @NonNull
  public final TextView from;

  @NonNull
  public final FrameLayout fromFrame;

  @NonNull
  public final TextView fromTitle;

  @NonNull
  public final CardView timeFrame;

  /**
   * Typed as plain View, since the separator only draws the divider between the from and until
   * frames.
   */
  @NonNull
  public final View timeSeparator;

  @NonNull
  public final TextView until;

  @NonNull
  public final FrameLayout untilFrame;

  @NonNull
  public final TextView untilTitle;

  @Bindable
  protected DateTimeRangeViewModel mItemViewModel;

  /**
   * Passes the component, root and tracked field count to ViewDataBinding before storing the eight
   * view references.
   */
  protected ItemDateTimeRangeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView from, FrameLayout fromFrame, TextView fromTitle, CardView timeFrame,
      View timeSeparator, TextView until, FrameLayout untilFrame, TextView untilTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.from = from;
    this.fromFrame = fromFrame;
    this.fromTitle = fromTitle;
    this.timeFrame = timeFrame;
    this.timeSeparator = timeSeparator;
    this.until = until;
    this.untilFrame = untilFrame;
    this.untilTitle = untilTitle;
  }

  /**
   * Implemented by the concrete binding; null is accepted and leaves the row without a view model.
   */
  public abstract void setItemViewModel(@Nullable DateTimeRangeViewModel itemViewModel);

  @Nullable
  public DateTimeRangeViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, which may be null when the app never set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated row joins root directly; with false, root only supplies
    // LayoutParams.
    return ViewDataBinding.<ItemDateTimeRangeBinding>inflateInternal(inflater, R.layout.item_date_time_range, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDateTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the row comes back detached and without container
    // LayoutParams.
    return ViewDataBinding.<ItemDateTimeRangeBinding>inflateInternal(inflater, R.layout.item_date_time_range, null, false, component);
  }

  @NonNull
  public static ItemDateTimeRangeBinding bind(@NonNull View view) {
    // Wraps an existing item_date_time_range view rather than creating one, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDateTimeRangeBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_date_time_range layout.
    return (ItemDateTimeRangeBinding)bind(component, view, R.layout.item_date_time_range);
  }
}
