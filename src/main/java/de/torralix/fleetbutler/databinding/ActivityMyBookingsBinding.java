/*
 * Holds typed references to the views of the activity_my_bookings layout, so a caller reaches the
 * app bar, filter chips, team selector card, calendar button and the other widgets without looking
 * each one up. The two inflate methods build the layout and hand its root to bind, and a caller
 * with an already inflated root calls bind directly. bind finds every view by id under the root
 * and passes them all to the private constructor. The team selector entry is kept as a nested
 * ListEntryGenericSelectionItemBinding rather than as a plain view. Every field is final, so a
 * binding never changes after bind returns it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class ActivityMyBookingsBinding implements androidx.viewbinding.ViewBinding {

  /**
   * Root of the layout. bind casts the view it is given to ConstraintLayout, so a root of any
   * other type fails there with a ClassCastException.
   */
  @androidx.annotation.NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final com.google.android.material.appbar.AppBarLayout appbar;

  @androidx.annotation.NonNull
  public final android.widget.FrameLayout bottomShadow;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout chipGroupsLayout;

  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout;

  @androidx.annotation.NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;

  @androidx.annotation.NonNull
  public final android.view.View filterBadge;

  @androidx.annotation.NonNull
  public final com.google.android.material.chip.ChipGroup filterChipGroup;

  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout filterSettingsLayout;

  @androidx.annotation.NonNull
  public final android.widget.HorizontalScrollView filtersScrollView;

  @androidx.annotation.NonNull
  public final android.widget.FrameLayout frame;

  @androidx.annotation.NonNull
  public final com.google.android.material.button.MaterialButton subscribeCalendar;

  /**
   * Unlike the other fields, this holds a binding for the included selection item, not a view; its
   * own fields give access to the views inside that entry.
   */
  @androidx.annotation.NonNull
  public final de.torralix.fleetbutler.databinding.ListEntryGenericSelectionItemBinding teamSelectorContainer;

  @androidx.annotation.NonNull
  public final androidx.cardview.widget.CardView teamSelectorCv;

  @androidx.annotation.NonNull
  public final android.widget.TextView title;

  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @androidx.annotation.NonNull
  public final android.widget.ImageView vehicleFilters;

  /**
   * Private, so instances only come from bind, which has already checked that none of these
   * arguments is null.
   */
  private ActivityMyBookingsBinding(@androidx.annotation.NonNull
      androidx.constraintlayout.widget.ConstraintLayout rootView,
      @androidx.annotation.NonNull com.google.android.material.appbar.AppBarLayout appbar,
      @androidx.annotation.NonNull android.widget.FrameLayout bottomShadow,
      @androidx.annotation.NonNull android.widget.LinearLayout chipGroupsLayout,
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout constraintLayout,
      @androidx.annotation.NonNull androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout,
      @androidx.annotation.NonNull android.view.View filterBadge,
      @androidx.annotation.NonNull com.google.android.material.chip.ChipGroup filterChipGroup,
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout filterSettingsLayout,
      @androidx.annotation.NonNull android.widget.HorizontalScrollView filtersScrollView,
      @androidx.annotation.NonNull android.widget.FrameLayout frame,
      @androidx.annotation.NonNull com.google.android.material.button.MaterialButton subscribeCalendar,
      @androidx.annotation.NonNull de.torralix.fleetbutler.databinding.ListEntryGenericSelectionItemBinding teamSelectorContainer,
      @androidx.annotation.NonNull androidx.cardview.widget.CardView teamSelectorCv,
      @androidx.annotation.NonNull android.widget.TextView title,
      @androidx.annotation.NonNull androidx.appcompat.widget.Toolbar toolbar,
      @androidx.annotation.NonNull android.widget.ImageView vehicleFilters) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomShadow = bottomShadow;
    this.chipGroupsLayout = chipGroupsLayout;
    this.constraintLayout = constraintLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.filterBadge = filterBadge;
    this.filterChipGroup = filterChipGroup;
    this.filterSettingsLayout = filterSettingsLayout;
    this.filtersScrollView = filtersScrollView;
    this.frame = frame;
    this.subscribeCalendar = subscribeCalendar;
    this.teamSelectorContainer = teamSelectorContainer;
    this.teamSelectorCv = teamSelectorCv;
    this.title = title;
    this.toolbar = toolbar;
    this.vehicleFilters = vehicleFilters;
  }

  /**
   * Returns the same root that bind received, which is the view an activity passes to
   * setContentView.
   */
  @Override
  @androidx.annotation.NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, any layout parameters declared on the layout's root element are not resolved
   * against a container.
   */
  @androidx.annotation.NonNull
  public static ActivityMyBookingsBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ActivityMyBookingsBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes attach as false even when attachToParent is true. The parent still supplies layout
    // params for the root, but inflate then returns the layout root instead of the parent, which
    // is the view bind needs.
    View root = inflater.inflate(R.layout.activity_my_bookings, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the views up in a fixed order and stops at the first one that is missing. For example,
   * if every view but the toolbar is present, fourteen lookups succeed, id is left at
   * R.id.toolbar, and the method throws an exception naming that id.
   */
  @androidx.annotation.NonNull
  public static ActivityMyBookingsBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be named in the exception.
    int id;
    // The labelled block has two exits. Every break jumps past the return to the throw below, so
    // the return is reached only when all sixteen lookups have found their view.
    missingId: {
      id = R.id.appbar;
      com.google.android.material.appbar.AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.bottom_shadow;
      android.widget.FrameLayout bottomShadow = ViewBindings.findChildViewById(rootView, id);
      if (bottomShadow == null) {
        break missingId;
      }

      id = R.id.chip_groups_layout;
      android.widget.LinearLayout chipGroupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupsLayout == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      androidx.constraintlayout.widget.ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.filter_badge;
      View filterBadge = ViewBindings.findChildViewById(rootView, id);
      if (filterBadge == null) {
        break missingId;
      }

      id = R.id.filter_chip_group;
      com.google.android.material.chip.ChipGroup filterChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterChipGroup == null) {
        break missingId;
      }

      id = R.id.filter_settings_layout;
      androidx.constraintlayout.widget.ConstraintLayout filterSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterSettingsLayout == null) {
        break missingId;
      }

      id = R.id.filters_scroll_view;
      android.widget.HorizontalScrollView filtersScrollView = ViewBindings.findChildViewById(rootView, id);
      if (filtersScrollView == null) {
        break missingId;
      }

      id = R.id.frame;
      android.widget.FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.subscribe_calendar;
      com.google.android.material.button.MaterialButton subscribeCalendar = ViewBindings.findChildViewById(rootView, id);
      if (subscribeCalendar == null) {
        break missingId;
      }

      id = R.id.team_selector_container;
      View teamSelectorContainer = ViewBindings.findChildViewById(rootView, id);
      if (teamSelectorContainer == null) {
        break missingId;
      }
      // The included entry is bound here, before the lookups that follow it, so a failure inside
      // that nested bind happens ahead of the later checks.
      de.torralix.fleetbutler.databinding.ListEntryGenericSelectionItemBinding binding_teamSelectorContainer = de.torralix.fleetbutler.databinding.ListEntryGenericSelectionItemBinding.bind(teamSelectorContainer);

      id = R.id.team_selector_cv;
      androidx.cardview.widget.CardView teamSelectorCv = ViewBindings.findChildViewById(rootView, id);
      if (teamSelectorCv == null) {
        break missingId;
      }

      id = R.id.title;
      android.widget.TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      androidx.appcompat.widget.Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vehicle_filters;
      android.widget.ImageView vehicleFilters = ViewBindings.findChildViewById(rootView, id);
      if (vehicleFilters == null) {
        break missingId;
      }

      // Every local passed here has passed its null check, which is what the @NonNull fields
      // promise.
      return new ActivityMyBookingsBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          appbar, bottomShadow, chipGroupsLayout, constraintLayout, coordinatorLayout, filterBadge,
          filterChipGroup, filterSettingsLayout, filtersScrollView, frame, subscribeCalendar,
          binding_teamSelectorContainer, teamSelectorCv, title, toolbar, vehicleFilters);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "de.torralix.fleetbutler:id/appbar" when the app bar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, so a caller that wants to recover from
    // a layout mismatch has to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
