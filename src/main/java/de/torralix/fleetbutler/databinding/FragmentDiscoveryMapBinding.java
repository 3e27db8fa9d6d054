/*
 * Looks up the thirteen views of fragment_discovery_map below a root view and keeps them in final
 * fields, so callers can reach them without calling findViewById. Both inflate overloads turn the
 * layout into views and pass its root to bind. bind checks each id in a fixed order. It then
 * either builds the instance through the private constructor or throws, naming the first id it
 * could not find. The root must be a ConstraintLayout, because bind casts it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

/**
 * View binding for fragment_discovery_map: the map with its search card, the nearby places strip,
 * and the full list that replaces the map.
 */
public final class FragmentDiscoveryMapBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It is kept private and handed out only by getRoot, which is the
   * view to attach or to return as the screen's content.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView empty;

  @NonNull
  public final LinearLayout fullPoisLayout;

  @NonNull
  public final RecyclerView fullPoisListView;

  @NonNull
  public final MaterialButton listViewButton;

  @NonNull
  public final ProgressBar loadingMapDataProgress;

  @NonNull
  public final CardView locationFrame;

  /**
   * The binding holds only the reference. A Google Maps MapView still needs its lifecycle
   * callbacks forwarded by whoever owns it before it shows a map.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final MaterialButton mapViewButton;

  @NonNull
  public final RecyclerView poisListView;

  @NonNull
  public final CardView searchLayout;

  @NonNull
  public final TextView searchMoreInfo;

  @NonNull
  public final TextView searchTitle;

  /**
   * Private, so each instance comes out of bind, which has already confirmed that every argument
   * is present.
   */
  private FragmentDiscoveryMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView empty,
      @NonNull LinearLayout fullPoisLayout, @NonNull RecyclerView fullPoisListView,
      @NonNull MaterialButton listViewButton, @NonNull ProgressBar loadingMapDataProgress,
      @NonNull CardView locationFrame, @NonNull MapView mapView,
      @NonNull MaterialButton mapViewButton, @NonNull RecyclerView poisListView,
      @NonNull CardView searchLayout, @NonNull TextView searchMoreInfo,
      @NonNull TextView searchTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.empty = empty;
    this.fullPoisLayout = fullPoisLayout;
    this.fullPoisListView = fullPoisListView;
    this.listViewButton = listViewButton;
    this.loadingMapDataProgress = loadingMapDataProgress;
    this.locationFrame = locationFrame;
    this.mapView = mapView;
    this.mapViewButton = mapViewButton;
    this.poisListView = poisListView;
    this.searchLayout = searchLayout;
    this.searchMoreInfo = searchMoreInfo;
    this.searchTitle = searchTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoveryMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent. The root's layout_width and layout_height therefore stay unresolved
    // until something adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoveryMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing the parent to the inflater while not attaching still gives the root LayoutParams of
    // the parent's type. The false flag also makes inflate return the layout root instead of the
    // parent, which bind expects.
    View root = inflater.inflate(R.layout.fragment_discovery_map, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the views below rootView, never rootView itself, and the search stops at
   * the first missing view. For example, if back_button exists but empty does not, id ends as
   * R.id.empty and none of the later eleven lookups run.
   */
  @NonNull
  public static FragmentDiscoveryMapBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that fails breaks out with id holding that view's id.
    missingId: {
      // The order of these lookups decides which id the error names when several views are missing
      // at once.
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.full_pois_layout;
      LinearLayout fullPoisLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullPoisLayout == null) {
        break missingId;
      }

      id = R.id.full_pois_list_view;
      RecyclerView fullPoisListView = ViewBindings.findChildViewById(rootView, id);
      if (fullPoisListView == null) {
        break missingId;
      }

      id = R.id.list_view_button;
      MaterialButton listViewButton = ViewBindings.findChildViewById(rootView, id);
      if (listViewButton == null) {
        break missingId;
      }

      id = R.id.loading_map_data_progress;
      ProgressBar loadingMapDataProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingMapDataProgress == null) {
        break missingId;
      }

      id = R.id.location_frame;
      CardView locationFrame = ViewBindings.findChildViewById(rootView, id);
      if (locationFrame == null) {
        break missingId;
      }

      id = R.id.map_view;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.map_view_button;
      MaterialButton mapViewButton = ViewBindings.findChildViewById(rootView, id);
      if (mapViewButton == null) {
        break missingId;
      }

      id = R.id.pois_list_view;
      RecyclerView poisListView = ViewBindings.findChildViewById(rootView, id);
      if (poisListView == null) {
        break missingId;
      }

      id = R.id.search_layout;
      CardView searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.search_more_info;
      TextView searchMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (searchMoreInfo == null) {
        break missingId;
      }

      id = R.id.search_title;
      TextView searchTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchTitle == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new FragmentDiscoveryMapBinding((ConstraintLayout) rootView, backButton, empty,
          fullPoisLayout, fullPoisListView, listViewButton, loadingMapDataProgress, locationFrame,
          mapView, mapViewButton, poisListView, searchLayout, searchMoreInfo, searchTitle);
    }
    // Converts the numeric id into its full resource name of the form package:id/entry, so the
    // message ends in something like id/search_title rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported as an exception and never as a null binding, which is why every field
    // can be used without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
