/*
 * Declares typed view handles for the app settings screen on top of the data binding base class,
 * and funnels every inflate and bind overload into the base class routines for the
 * activity_app_settings layout. The non-deprecated overloads add the default binding component
 * from DataBindingUtil and delegate to their deprecated twins, so the layout id is named only in
 * the deprecated methods. The object returned is a concrete subclass produced by the data binding
 * machinery, since this type is abstract.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import de.torralix.fleetbutler.R;

public abstract class ActivityAppSettingsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView appSettingsData;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView resetButton;

  @NonNull
  public final ConstraintLayout revertChangesLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The last seven arguments must already be the views found in the layout; the fields are final,
   * so they keep these references for the binding's whole lifetime.
   */
  protected ActivityAppSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView appSettingsData, AppBarLayout appbar, ConstraintLayout constraintLayout,
      ImageView resetButton, ConstraintLayout revertChangesLayout, TextView title, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appSettingsData = appSettingsData;
    this.appbar = appbar;
    this.constraintLayout = constraintLayout;
    this.resetButton = resetButton;
    this.revertChangesLayout = revertChangesLayout;
    this.title = title;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_app_settings, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAppSettingsBinding>inflateInternal(inflater, R.layout.activity_app_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout params are not resolved
    // against any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_app_settings, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAppSettingsBinding>inflateInternal(inflater, R.layout.activity_app_settings, null, false, component);
  }

  @NonNull
  public static ActivityAppSettingsBinding bind(@NonNull View view) {
    // Uses the process-wide default component, so a component set through DataBindingUtil applies
    // here too.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivityAppSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an activity_app_settings layout.
    return (ActivityAppSettingsBinding)bind(component, view, R.layout.activity_app_settings);
  }
}
