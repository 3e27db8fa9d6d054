/*
 * Gives typed access to the views of the booking details layout through the data binding library.
 * The class is abstract, so inflate and bind return an instance of a concrete subclass whose view
 * fields are filled once in the constructor and never reassigned. The view model is the single
 * bindable variable: setViewModel is left to that subclass, and getViewModel only reads the stored
 * field. The inflate and bind overloads without a component pass DataBindingUtil's default
 * component to the deprecated overloads that take one.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.ncorti.slidetoact.SlideToActView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.viewmodels.BookingViewModel;

/**
 * Holds the booking details views: the collapsing map header, the rows list, the bottom actions,
 * the start slider and the connection overlay. The rows follow the view model's LiveData once a
 * lifecycle owner is set.
 */
public abstract class ActivityBookingDetailsBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Button bookingActionButton;

  @NonNull
  public final RecyclerView bookingData;

  @NonNull
  public final Button bookingSecondaryAction;

  @NonNull
  public final ConstraintLayout bottomActionLayout;

  @NonNull
  public final View bottomActionSeparator;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final FrameLayout connectionOverlayFrame;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final View dummyTapView;

  @NonNull
  public final MaterialButton enterPinButton;

  @NonNull
  public final TextView grayedOutMapOverlay;

  @NonNull
  public final ImageView header;

  @NonNull
  public final Button intermediateAction;

  @NonNull
  public final LinearLayout intermediateActionsLayout;

  /**
   * A MapView draws a map only when the hosting activity forwards its lifecycle calls (onCreate,
   * onResume and so on) to it; this binding does not do that itself.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ConstraintLayout startBookingAction;

  @NonNull
  public final ProgressBar startBookingProgress;

  @NonNull
  public final SlideToActView startBookingSlider;

  @NonNull
  public final View statusBarOverlay;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected BookingViewModel mViewModel;

  /**
   * _localFieldCount is handed to ViewDataBinding unchanged. The view arguments are stored into
   * the field of the same name, so they must arrive in exactly this order, and each must be the
   * matching view of the inflated layout.
   */
  protected ActivityBookingDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appBarLayout, Button bookingActionButton,
      RecyclerView bookingData, Button bookingSecondaryAction, ConstraintLayout bottomActionLayout,
      View bottomActionSeparator, CollapsingToolbarLayout collapsingToolbar,
      FrameLayout connectionOverlayFrame, CoordinatorLayout coordinatorLayout, View dummyTapView,
      MaterialButton enterPinButton, TextView grayedOutMapOverlay, ImageView header,
      Button intermediateAction, LinearLayout intermediateActionsLayout, MapView map,
      SwipeRefreshLayout refreshLayout, ConstraintLayout startBookingAction,
      ProgressBar startBookingProgress, SlideToActView startBookingSlider, View statusBarOverlay,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.bookingActionButton = bookingActionButton;
    this.bookingData = bookingData;
    this.bookingSecondaryAction = bookingSecondaryAction;
    this.bottomActionLayout = bottomActionLayout;
    this.bottomActionSeparator = bottomActionSeparator;
    this.collapsingToolbar = collapsingToolbar;
    this.connectionOverlayFrame = connectionOverlayFrame;
    this.coordinatorLayout = coordinatorLayout;
    this.dummyTapView = dummyTapView;
    this.enterPinButton = enterPinButton;
    this.grayedOutMapOverlay = grayedOutMapOverlay;
    this.header = header;
    this.intermediateAction = intermediateAction;
    this.intermediateActionsLayout = intermediateActionsLayout;
    this.map = map;
    this.refreshLayout = refreshLayout;
    this.startBookingAction = startBookingAction;
    this.startBookingProgress = startBookingProgress;
    this.startBookingSlider = startBookingSlider;
    this.statusBarOverlay = statusBarOverlay;
    this.toolbar = toolbar;
  }

  /**
   * Null clears the rows and the header image on the next bind.
   */
  public abstract void setViewModel(@Nullable BookingViewModel viewModel);

  /**
   * Returns the last view model stored, which may be null; nothing is created here.
   */
  @Nullable
  public BookingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * attachToRoot decides whether the inflated layout is added to root as well as returned; the
   * default component is used.
   */
  @NonNull
  public static ActivityBookingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBookingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // R.layout.activity_booking_details is the one layout this class matches. A different layout
    // id would make the typed result from inflateInternal fail to fit this binding.
    return ViewDataBinding.<ActivityBookingDetailsBinding>inflateInternal(inflater, R.layout.activity_booking_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBookingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's LayoutParams are not resolved against a container and
    // the caller sets them when adding the view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBookingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false for attaching mean the layout is only inflated, never added
    // anywhere.
    return ViewDataBinding.<ActivityBookingDetailsBinding>inflateInternal(inflater, R.layout.activity_booking_details, null, false, component);
  }

  /**
   * Uses the default component, like the inflate overloads without one.
   */
  @NonNull
  public static ActivityBookingDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBookingDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_booking_details layout.
    return (ActivityBookingDetailsBinding)bind(component, view, R.layout.activity_booking_details);
  }
}
