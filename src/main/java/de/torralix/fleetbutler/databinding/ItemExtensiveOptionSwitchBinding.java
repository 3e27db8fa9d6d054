/*
 * Holds the views of item_extensive_option_switch and the ExtensiveOptionSwitchViewModel they
 * display, on top of ViewDataBinding. The row is an icon in a card, a title and subtitle, a
 * SwitchCompat, and a description with a show-more text below it. Every inflate and bind overload
 * passes the item_extensive_option_switch layout id to ViewDataBinding. The ones without a
 * component add DataBindingUtil's default. setItemViewModel is abstract, so the instances returned
 * are always concrete subclasses that implement it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel;

/**
 * Holder for the views of item_extensive_option_switch: icon, title, subtitle, a switch and a
 * description that can be expanded.
 */
public abstract class ItemExtensiveOptionSwitchBinding extends ViewDataBinding {
  @NonNull
  public final TextView rowDescription;

  /**
   * Separate TextView beneath rowDescription, acting as the control that expands the description.
   */
  @NonNull
  public final TextView rowDescriptionShowMore;

  @NonNull
  public final ConstraintLayout rowFrame;

  @NonNull
  public final ImageView rowIcon;

  /**
   * Card wrapping rowIcon; rowIcon is the image inside it.
   */
  @NonNull
  public final CardView rowIconFrame;

  @NonNull
  public final TextView rowSubtitle;

  /**
   * SwitchCompat is a CompoundButton, so its on or off state is read with isChecked and changes
   * reach a checked-change listener.
   */
  @NonNull
  public final SwitchCompat rowSwitch;

  @NonNull
  public final TextView rowTitle;

  @Bindable
  protected ExtensiveOptionSwitchViewModel mItemViewModel;

  /**
   * Sends the component, root and observed field count to ViewDataBinding, then keeps the eight
   * view references.
   */
  protected ItemExtensiveOptionSwitchBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView rowDescription, TextView rowDescriptionShowMore,
      ConstraintLayout rowFrame, ImageView rowIcon, CardView rowIconFrame, TextView rowSubtitle,
      SwitchCompat rowSwitch, TextView rowTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowDescription = rowDescription;
    this.rowDescriptionShowMore = rowDescriptionShowMore;
    this.rowFrame = rowFrame;
    this.rowIcon = rowIcon;
    this.rowIconFrame = rowIconFrame;
    this.rowSubtitle = rowSubtitle;
    this.rowSwitch = rowSwitch;
    this.rowTitle = rowTitle;
  }

  /**
   * The concrete binding implements this; null is accepted by the annotation.
   */
  public abstract void setItemViewModel(@Nullable ExtensiveOptionSwitchViewModel itemViewModel);

  @Nullable
  public ExtensiveOptionSwitchViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemExtensiveOptionSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component, which stays null unless the app set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemExtensiveOptionSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the row is added to root; with false, root only shapes its
    // LayoutParams.
    return ViewDataBinding.<ItemExtensiveOptionSwitchBinding>inflateInternal(inflater, R.layout.item_extensive_option_switch, root, attachToRoot, component);
  }

  @NonNull
  public static ItemExtensiveOptionSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemExtensiveOptionSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with neither parent nor attachment, so the row has no LayoutParams until a
    // container adds it.
    return ViewDataBinding.<ItemExtensiveOptionSwitchBinding>inflateInternal(inflater, R.layout.item_extensive_option_switch, null, false, component);
  }

  @NonNull
  public static ItemExtensiveOptionSwitchBinding bind(@NonNull View view) {
    // Binds an existing item_extensive_option_switch view instead of inflating, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemExtensiveOptionSwitchBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_extensive_option_switch layout.
    return (ItemExtensiveOptionSwitchBinding)bind(component, view, R.layout.item_extensive_option_switch);
  }
}
