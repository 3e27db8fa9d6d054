/*
 * Gives typed access to the frame and message views of the item_message layout and holds the
 * MessageViewModel shown in them. An inflate overload creates the layout together with its
 * binding, and bind attaches to a view that was already inflated from it. Each overload without a
 * component argument fetches DataBindingUtil's default component and calls its deprecated
 * counterpart. A concrete subclass supplies setItemViewModel, storing the model in mItemViewModel
 * for getItemViewModel.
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
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.MessageViewModel;

/**
 * Holder for the views of item_message: a state message box on the booking screen.
 */
public abstract class ItemMessageBinding extends ViewDataBinding {
  /**
   * The layout's root view; it holds the message text.
   */
  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final TextView message;

  @Bindable
  protected MessageViewModel mItemViewModel;

  protected ItemMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout frame, TextView message) {
    // The count passed on tells the base class how many observable fields to watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
    this.message = message;
  }

  public abstract void setItemViewModel(@Nullable MessageViewModel itemViewModel);

  @Nullable
  public MessageViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the caller is responsible for adding the returned root view to a
    // parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Fixing the layout id here guarantees the returned binding matches item_message, so the cast
    // to this type holds.
    return ViewDataBinding.<ItemMessageBinding>inflateInternal(inflater, R.layout.item_message, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the layout parameters of the root element are ignored until the view is
    // attached.
    return ViewDataBinding.<ItemMessageBinding>inflateInternal(inflater, R.layout.item_message, null, false, component);
  }

  @NonNull
  public static ItemMessageBinding bind(@NonNull View view) {
    // The default component may be null, which the bind path accepts.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMessageBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_message layout.
    return (ItemMessageBinding)bind(component, view, R.layout.item_message);
  }
}
