/*
 * Declares the typed holder for the profile header item from layout item_profile_header. It
 * exposes an image FrameLayout, a teaser image and a teaser icon, title and subtitle text views,
 * and the HeaderViewModel that feeds them. Every inflate and bind overload resolves to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with that layout id, and the short forms
 * fill in DataBindingUtil.getDefaultComponent(). The abstract setItemViewModel leaves storing the
 * model and updating the views to a subclass, while getItemViewModel just returns mItemViewModel.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.HeaderViewModel;

public abstract class ItemProfileHeaderBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout imageLayout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView teaserIcon;

  @NonNull
  public final ImageView teaserImage;

  @NonNull
  public final TextView title;

  /**
   * Holds the model last passed to setItemViewModel, or null before any call.
   */
  @Bindable
  protected HeaderViewModel mItemViewModel;

  protected ItemProfileHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout imageLayout, TextView subtitle, ImageView teaserIcon, ImageView teaserImage,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageLayout = imageLayout;
    this.subtitle = subtitle;
    this.teaserIcon = teaserIcon;
    this.teaserImage = teaserImage;
    this.title = title;
  }

  public abstract void setItemViewModel(@Nullable HeaderViewModel itemViewModel);

  @Nullable
  public HeaderViewModel getItemViewModel() {
    return mItemViewModel;
  }

  @NonNull
  public static ItemProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so the deprecated four-argument form does the actual
    // inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemProfileHeaderBinding>inflateInternal(inflater, R.layout.item_profile_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the root is returned detached and the
    // caller decides where to add it.
    return ViewDataBinding.<ItemProfileHeaderBinding>inflateInternal(inflater, R.layout.item_profile_header, null, false, component);
  }

  @NonNull
  public static ItemProfileHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProfileHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of item_profile_header. The layout id selects
    // which binding the library builds.
    return (ItemProfileHeaderBinding)bind(component, view, R.layout.item_profile_header);
  }
}
