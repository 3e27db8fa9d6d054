/*
 * Abstract holder for item_title_subtitle_action: three TextViews (title, subtitle, action) inside
 * a ConstraintLayout root named frame, plus the TitleSubtitleActionViewModel last set. Callers get
 * an instance either by inflating R.layout.item_title_subtitle_action through the static inflate
 * overloads or by wrapping an existing root with bind. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). Filling the views from the model is the subclass's job.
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
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.TitleSubtitleActionViewModel;

/**
 * Holder for the views of item_title_subtitle_action: a title, a subtitle and an action text; the
 * row forwards clicks to the view model.
 */
public abstract class ItemTitleSubtitleActionBinding extends ViewDataBinding {
  /**
   * The views are public and final, so an adapter can reach each one directly without
   * findViewById; each is set once in the constructor.
   */
  @NonNull
  public final TextView action;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @Bindable
  protected TitleSubtitleActionViewModel mItemViewModel;

  /**
   * The parameters run in alphabetical order (action, frame, subtitle, title), not in layout
   * order, so a subclass must pass its found views in exactly this order.
   */
  protected ItemTitleSubtitleActionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView action, ConstraintLayout frame, TextView subtitle,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.action = action;
    this.frame = frame;
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * The base class never writes mItemViewModel itself; an implementation has to store the model
   * and schedule a rebind.
   */
  public abstract void setItemViewModel(@Nullable TitleSubtitleActionViewModel itemViewModel);

  @Nullable
  public TitleSubtitleActionViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemTitleSubtitleActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTitleSubtitleActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTitleSubtitleActionBinding>inflateInternal(inflater, R.layout.item_title_subtitle_action, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTitleSubtitleActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTitleSubtitleActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTitleSubtitleActionBinding>inflateInternal(inflater, R.layout.item_title_subtitle_action, null, false, component);
  }

  @NonNull
  public static ItemTitleSubtitleActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTitleSubtitleActionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_title_subtitle_action layout.
    return (ItemTitleSubtitleActionBinding)bind(component, view, R.layout.item_title_subtitle_action);
  }
}
