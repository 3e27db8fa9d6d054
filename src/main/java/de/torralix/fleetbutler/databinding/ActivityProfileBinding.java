/*
 * Declares the public side of the data binding for the activity_profile layout. It exposes the
 * profile RecyclerView, an offline panel with its title, message and retry button, a logout
 * button, and the app bar and toolbar, together with the bound ProfileViewModel. The static
 * inflate and bind methods build or attach the binding for R.layout.activity_profile through
 * ViewDataBinding. The concrete subclass implements setViewModel and pushes the model's data into
 * the views.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.ProfileViewModel;

public abstract class ActivityProfileBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  /**
   * Like the offline views and the retry button, this field only exposes the view; the concrete
   * binding assigns it no data.
   */
  @NonNull
  public final Button logoutButton;

  @NonNull
  public final LinearLayout offlineLayout;

  @NonNull
  public final TextView offlineMessage;

  @NonNull
  public final TextView offlineTitle;

  @NonNull
  public final RecyclerView profileData;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Set only through the subclass's setViewModel and returned unchanged by getViewModel; it stays
   * null until a model is assigned.
   */
  @Bindable
  protected ProfileViewModel mViewModel;

  protected ActivityProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, Button logoutButton, LinearLayout offlineLayout, TextView offlineMessage,
      TextView offlineTitle, RecyclerView profileData, Button retryButton, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.logoutButton = logoutButton;
    this.offlineLayout = offlineLayout;
    this.offlineMessage = offlineMessage;
    this.offlineTitle = offlineTitle;
    this.profileData = profileData;
    this.retryButton = retryButton;
    this.toolbar = toolbar;
  }

  /**
   * Storing the model also has to mark the binding dirty and request a rebind, so the subclass
   * provides this.
   */
  public abstract void setViewModel(@Nullable ProfileViewModel viewModel);

  @Nullable
  public ProfileViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component so that callers never have to supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Relies on the binding that ViewDataBinding produces for R.layout.activity_profile being of
    // this type.
    return ViewDataBinding.<ActivityProfileBinding>inflateInternal(inflater, R.layout.activity_profile, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityProfileBinding>inflateInternal(inflater, R.layout.activity_profile, null, false, component);
  }

  public static ActivityProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only for a view that was inflated from R.layout.activity_profile.
    return (ActivityProfileBinding)bind(component, view, R.layout.activity_profile);
  }
}
