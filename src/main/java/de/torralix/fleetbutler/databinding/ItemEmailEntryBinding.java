/*
 * Abstract binding for the item_email_entry layout that exposes its nine views as final fields,
 * plus the bound EmailEntryViewModel. The inflate and bind overloads all pass
 * R.layout.item_email_entry to ViewDataBinding, using DataBindingUtil's default component when
 * none is given. Each concrete subclass must implement setItemViewModel and write mItemViewModel.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.EmailEntryViewModel;

public abstract class ItemEmailEntryBinding extends ViewDataBinding {
  @NonNull
  public final TextView action;

  @NonNull
  public final TextView confirmEmailButton;

  @NonNull
  public final ConstraintLayout emailInfoLayout;

  @NonNull
  public final TextView information;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout unconfirmedEmailLayout;

  /**
   * Written only through the subclass's setItemViewModel; getItemViewModel simply returns it and
   * may return null.
   */
  @Bindable
  protected EmailEntryViewModel mItemViewModel;

  protected ItemEmailEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull TextView action, @NonNull TextView confirmEmailButton,
      @NonNull ConstraintLayout emailInfoLayout, @NonNull TextView information,
      @NonNull LinearLayout rootLayout, @NonNull TextView status, @NonNull TextView subtitle,
      @NonNull TextView title, @NonNull LinearLayout unconfirmedEmailLayout) {
    // The local field count is passed on from the subclass, which determines how many observable
    // fields it tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.action = action;
    this.confirmEmailButton = confirmEmailButton;
    this.emailInfoLayout = emailInfoLayout;
    this.information = information;
    this.rootLayout = rootLayout;
    this.status = status;
    this.subtitle = subtitle;
    this.title = title;
    this.unconfirmedEmailLayout = unconfirmedEmailLayout;
  }

  /**
   * Implementations are expected to store the model and schedule the views to be updated from it.
   */
  public abstract void setItemViewModel(@Nullable EmailEntryViewModel itemViewModel);

  @Nullable
  public EmailEntryViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemEmailEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so a caller who has none does not need to pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemEmailEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, root must be the parent that the layout joins; the call still
    // returns the binding, not the parent.
    return ViewDataBinding.<ItemEmailEntryBinding>inflateInternal(inflater, R.layout.item_email_entry, root, attachToRoot, component);
  }

  @NonNull
  public static ItemEmailEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemEmailEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller must place getRoot() into a
    // view tree.
    return ViewDataBinding.<ItemEmailEntryBinding>inflateInternal(inflater, R.layout.item_email_entry, null, false, component);
  }

  @NonNull
  public static ItemEmailEntryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemEmailEntryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from item_email_entry; a view from another layout
    // gives a binding of another type.
    return (ItemEmailEntryBinding)bind(component, view, R.layout.item_email_entry);
  }
}
