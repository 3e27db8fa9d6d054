/*
 * Gives typed access to the frame and the three teaser image views of the item_my_mobility_plans
 * layout and holds the MyMobilityPlansViewModel tied to them. An inflate overload creates the
 * layout and its binding, and bind attaches to a view built from it earlier. The overloads without
 * a component fill in DataBindingUtil's default one and pass on to the deprecated forms. The model
 * field is written only by the subclass's setItemViewModel and read through getItemViewModel.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.MyMobilityPlansViewModel;

/**
 * Holder for the views of item_my_mobility_plans: the row title and up to three team images, which
 * the view model loads in setDataBinding.
 */
public abstract class ItemMyMobilityPlansBinding extends ViewDataBinding {
  /**
   * The root container of the row layout.
   */
  @NonNull
  public final ConstraintLayout frame;

  /**
   * The three teaser fields are final and set once in the constructor, so callers can fill the
   * images directly without looking views up.
   */
  @NonNull
  public final ImageView teaserIcon1;

  @NonNull
  public final ImageView teaserIcon2;

  @NonNull
  public final ImageView teaserIcon3;

  @Bindable
  protected MyMobilityPlansViewModel mItemViewModel;

  protected ItemMyMobilityPlansBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout frame, ImageView teaserIcon1, ImageView teaserIcon2, ImageView teaserIcon3) {
    // The local field count sizes the base class's bookkeeping for observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
    this.teaserIcon1 = teaserIcon1;
    this.teaserIcon2 = teaserIcon2;
    this.teaserIcon3 = teaserIcon3;
  }

  public abstract void setItemViewModel(@Nullable MyMobilityPlansViewModel itemViewModel);

  @Nullable
  public MyMobilityPlansViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemMyMobilityPlansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil's default component is used; it may be null if the app never set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMyMobilityPlansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id fixed here makes the cast to this binding type valid for any view it returns.
    return ViewDataBinding.<ItemMyMobilityPlansBinding>inflateInternal(inflater, R.layout.item_my_mobility_plans, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMyMobilityPlansBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMyMobilityPlansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The row is returned without a parent, so the caller must attach it to one.
    return ViewDataBinding.<ItemMyMobilityPlansBinding>inflateInternal(inflater, R.layout.item_my_mobility_plans, null, false, component);
  }

  @NonNull
  public static ItemMyMobilityPlansBinding bind(@NonNull View view) {
    // The view must come from item_my_mobility_plans, otherwise the binding cannot be mapped onto
    // it.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMyMobilityPlansBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_my_mobility_plans layout.
    return (ItemMyMobilityPlansBinding)bind(component, view, R.layout.item_my_mobility_plans);
  }
}
