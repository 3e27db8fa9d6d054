/*
 * Declares the data binding for the team-specific profile screen. It holds the app bar, the
 * toolbar, the profile list view and the bindable view model, and it offers static factories that
 * inflate or bind the activity_team_specific_profile layout. A concrete subclass supplies
 * setViewModel and the binding logic. The factories here go through
 * ViewDataBinding.inflateInternal or bind, so the framework builds that subclass. Each overload
 * without a component passes DataBindingUtil's default component to its deprecated counterpart.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel;

public abstract class ActivityTeamSpecificProfileBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RecyclerView teamSpecificProfileData;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only the subclass's setViewModel writes this field, so it stays null until a view model is
   * set, and getViewModel can then return null.
   */
  @Bindable
  protected TeamSpecificProfileViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable fields this binding can track at
   * once.
   */
  protected ActivityTeamSpecificProfileBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appbar, RecyclerView teamSpecificProfileData,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.teamSpecificProfileData = teamSpecificProfileData;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable TeamSpecificProfileViewModel viewModel);

  @Nullable
  public TeamSpecificProfileViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityTeamSpecificProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTeamSpecificProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Because attachToRoot can be false while root is non-null, the root may be used only to
    // supply layout parameters for the new view.
    return ViewDataBinding.<ActivityTeamSpecificProfileBinding>inflateInternal(inflater, R.layout.activity_team_specific_profile, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTeamSpecificProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTeamSpecificProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the new root gets no layout parameters from a container and is
    // not attached anywhere.
    return ViewDataBinding.<ActivityTeamSpecificProfileBinding>inflateInternal(inflater, R.layout.activity_team_specific_profile, null, false, component);
  }

  public static ActivityTeamSpecificProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTeamSpecificProfileBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view already inflated from this layout, and the cast assumes that this layout id
    // yields this binding type.
    return (ActivityTeamSpecificProfileBinding)bind(component, view, R.layout.activity_team_specific_profile);
  }
}
