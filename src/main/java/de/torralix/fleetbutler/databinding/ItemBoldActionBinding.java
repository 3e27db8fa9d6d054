/*
 * Holds the views of item_bold_action together with the BoldActionRowViewModel they display, on
 * top of ViewDataBinding. Every inflate and bind overload funnels into ViewDataBinding with the
 * item_bold_action layout id. The non-deprecated ones add the default binding component. Because
 * this class is abstract, what comes back is always a concrete subclass, and that subclass
 * implements setItemViewModel. getItemViewModel reads the protected field, which stays null until
 * something assigns it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel;

/**
 * Holder for the views of item_bold_action: an icon card (or a text in its place), a bold title and
 * a subtitle. The whole row forwards clicks to the BoldActionRowViewModel.
 */
public abstract class ItemBoldActionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final TextView actionNoIcon;

  @NonNull
  public final TextView actionSubtitle;

  @NonNull
  public final TextView actionTitle;

  @NonNull
  public final LinearLayout frame;

  @NonNull
  public final CardView imageFrame;

  @NonNull
  public final LinearLayout textFrame;

  @Bindable
  protected BoldActionRowViewModel mItemViewModel;

  /**
   * _localFieldCount is the number of observable values the binding tracks. It goes straight to
   * ViewDataBinding together with the component and root.
   */
  protected ItemBoldActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView actionImage, TextView actionNoIcon, TextView actionSubtitle, TextView actionTitle,
      LinearLayout frame, CardView imageFrame, LinearLayout textFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionImage = actionImage;
    this.actionNoIcon = actionNoIcon;
    this.actionSubtitle = actionSubtitle;
    this.actionTitle = actionTitle;
    this.frame = frame;
    this.imageFrame = imageFrame;
    this.textFrame = textFrame;
  }

  /**
   * Left to the concrete binding to implement; the annotation allows null to clear the view model.
   */
  public abstract void setItemViewModel(@Nullable BoldActionRowViewModel itemViewModel);

  @Nullable
  public BoldActionRowViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemBoldActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBoldActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates item_bold_action and returns its binding. When attachToRoot is
    // true, root must be the container the row should join.
    return ViewDataBinding.<ItemBoldActionBinding>inflateInternal(inflater, R.layout.item_bold_action, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBoldActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBoldActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the row has no LayoutParams until a
    // container such as a list adds it.
    return ViewDataBinding.<ItemBoldActionBinding>inflateInternal(inflater, R.layout.item_bold_action, null, false, component);
  }

  @NonNull
  public static ItemBoldActionBinding bind(@NonNull View view) {
    // Binds an already inflated view instead of inflating a new one, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBoldActionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_bold_action layout.
    return (ItemBoldActionBinding)bind(component, view, R.layout.item_bold_action);
  }
}
