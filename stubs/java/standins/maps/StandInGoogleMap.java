// Stand-in for the map of the map implementation that Google Play services provides on a device
// (see com.google.android.gms.maps.internal.CreatorImpl): keeps the camera and the markers, draws
// them on StandInMapCanvas and reports camera moves, taps on markers and taps on the map to the
// client's listeners, on the main thread as the real map does.
package standins.maps;

import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaa;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.internal.maps.zzo;
import com.google.android.gms.internal.maps.zzr;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.ILocationSourceDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzaf;
import com.google.android.gms.maps.internal.zzah;
import com.google.android.gms.maps.internal.zzal;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.internal.zzax;
import com.google.android.gms.maps.internal.zzaz;
import com.google.android.gms.maps.internal.zzbb;
import com.google.android.gms.maps.internal.zzbd;
import com.google.android.gms.maps.internal.zzbf;
import com.google.android.gms.maps.internal.zzbh;
import com.google.android.gms.maps.internal.zzbu;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.internal.zzi;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzt;
import com.google.android.gms.maps.internal.zzv;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GoogleMap's delegate. Markers are the only shapes; circles, polygons, polylines, overlays and
 * the my-location layer are not drawn. A camera change takes effect at once; its listeners
 * (move started, move, idle, and an animation's onFinish) run on the main thread afterwards.
 */
public class StandInGoogleMap extends Binder implements IGoogleMapDelegate {

    private static final int REASON_DEVELOPER_ANIMATION = 3;
    /** Without a camera in its options the map starts at 0,0 at the lowest zoom, as the real one does. */
    private static final CameraPosition INITIAL_CAMERA = new CameraPosition(new LatLng(0, 0), StandInProjection.MIN_ZOOM, 0, 0);

    private final StandInMapCanvas mCanvas;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<StandInMarker> mMarkers = new ArrayList<>();
    private final Map<String, Boolean> mUiSettings = new HashMap<>();
    private CameraPosition mCamera;
    private int mNextMarkerId = 0;
    private int mMapType = 1;
    private boolean mMyLocationEnabled;
    private boolean mTrafficEnabled;
    private boolean mBuildingsEnabled = true;
    private boolean mIndoorEnabled = true;
    private zzv mOnCameraMoveStartedListener;
    private zzt mOnCameraMoveListener;
    private com.google.android.gms.maps.internal.zzr mOnCameraMoveCanceledListener;
    private zzp mOnCameraIdleListener;
    private zzat mOnMarkerClickListener;
    private zzal mOnMapClickListener;

    StandInGoogleMap(StandInMapCanvas canvas, CameraPosition initialCamera) {
        mCanvas = canvas;
        mCamera = initialCamera != null ? initialCamera : INITIAL_CAMERA;
    }

    /** The projection of the current camera on the map view's size. */
    public StandInProjection projection() {
        return new StandInProjection(mCamera, mCanvas.getMapWidth(), mCanvas.getMapHeight(), mCanvas.getDensity());
    }

    /** The markers in drawing order: lowest zIndex first. */
    public List<StandInMarker> markers() {
        List<StandInMarker> markers = new ArrayList<>(mMarkers);
        markers.sort((first, second) -> Float.compare(first.getZIndex(), second.getZIndex()));
        return markers;
    }

    void removeMarker(StandInMarker marker) {
        mMarkers.remove(marker);
        redraw();
    }

    void redraw() {
        mCanvas.invalidate();
    }

    /** A tap on a marker: its click listener decides; without one, or when it declines, nothing else happens. */
    void onMarkerTapped(StandInMarker marker) {
        if (mOnMarkerClickListener != null) {
            call(() -> mOnMarkerClickListener.zzb(marker));
        }
    }

    void onMapTapped(LatLng latLng) {
        if (mOnMapClickListener != null) {
            call(() -> mOnMapClickListener.zzb(latLng));
        }
    }

    private interface RemoteCall {
        void run() throws RemoteException;
    }

    private static void call(RemoteCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private void changeCamera(IObjectWrapper update, zzd callback) {
        StandInCameraUpdates.Update cameraUpdate = ObjectWrapper.unwrap(update);
        mCamera = cameraUpdate.apply(mCamera, mCanvas.getMapWidth(), mCanvas.getMapHeight(), mCanvas.getDensity());
        redraw();
        mMainHandler.post(() -> {
            if (mOnCameraMoveStartedListener != null) {
                call(() -> mOnCameraMoveStartedListener.zzb(REASON_DEVELOPER_ANIMATION));
            }
            if (mOnCameraMoveListener != null) {
                call(() -> mOnCameraMoveListener.zzb());
            }
            if (mOnCameraIdleListener != null) {
                call(() -> mOnCameraIdleListener.zzb());
            }
            if (callback != null) {
                // zzc is the callback's onFinish.
                call(callback::zzc);
            }
        });
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public float getMaxZoomLevel() {
        // A fixed ceiling here; GoogleMap's maximum depends on the place and map type in view.
        return StandInProjection.MAX_ZOOM;
    }

    @Override
    public float getMinZoomLevel() {
        return StandInProjection.MIN_ZOOM;
    }

    @Override
    public int getMapType() {
        return mMapType;
    }

    /**
     * Always null here, even with the my-location layer on, where GoogleMap reports that layer's
     * last fix.
     */
    @Override
    public Location getMyLocation() {
        return null;
    }

    @Override
    public IProjectionDelegate getProjection() {
        return projection();
    }

    @Override
    public IUiSettingsDelegate getUiSettings() {
        return new UiSettings();
    }

    @Override
    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    @Override
    public void animateCamera(IObjectWrapper update) {
        changeCamera(update, null);
    }

    @Override
    public void clear() {
        mMarkers.clear();
        redraw();
    }

    @Override
    public void moveCamera(IObjectWrapper update) {
        changeCamera(update, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
    }

    @Override
    public void onExitAmbient() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void resetMinMaxZoomPreference() {
    }

    @Override
    public void setBuildingsEnabled(boolean enabled) {
        mBuildingsEnabled = enabled;
    }

    @Override
    public void setContentDescription(String description) {
        mCanvas.setContentDescription(description);
    }

    /**
     * Ignored here: the camera target may leave these bounds, which GoogleMap would not allow.
     */
    @Override
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
    }

    @Override
    public void setLocationSource(ILocationSourceDelegate source) {
    }

    @Override
    public void setMapType(int type) {
        mMapType = type;
    }

    /**
     * Zoom preferences are ignored here, so camera updates are held only to StandInProjection's
     * fixed limits, while GoogleMap would also keep them within the preferred range.
     */
    @Override
    public void setMaxZoomPreference(float zoom) {
    }

    @Override
    public void setMinZoomPreference(float zoom) {
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * Padding is ignored here, so fitted bounds and the projection use the whole view, while
     * GoogleMap would inset them.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    @Override
    public void setWatermarkEnabled(boolean enabled) {
    }

    /**
     * Does nothing here, because changes apply at once and there is no animation to stop; the
     * move-canceled listener is never called.
     */
    @Override
    public void stopAnimation() {
    }

    @Override
    public boolean isBuildingsEnabled() {
        return mBuildingsEnabled;
    }

    @Override
    public boolean isIndoorEnabled() {
        return mIndoorEnabled;
    }

    @Override
    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    @Override
    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    @Override
    public boolean setIndoorEnabled(boolean enabled) {
        mIndoorEnabled = enabled;
        return true;
    }

    /** Styles are accepted and not drawn. */
    @Override
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    @Override
    public boolean useViewLifecycleWhenInFragment() {
        return false;
    }

    /**
     * Null here, where GoogleMap returns a delegate for the new circle; ground overlays, polygons,
     * polylines and tile overlays below also get null.
     */
    @Override
    public zzl addCircle(CircleOptions options) {
        return null;
    }

    @Override
    public zzo addGroundOverlay(GroundOverlayOptions options) {
        return null;
    }

    @Override
    public zzr getFocusedBuilding() {
        return null;
    }

    @Override
    public zzx addMarker(MarkerOptions options) {
        StandInMarker marker = new StandInMarker(this, "m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    @Override
    public zzaa addPolygon(PolygonOptions options) {
        return null;
    }

    @Override
    public zzad addPolyline(PolylineOptions options) {
        return null;
    }

    @Override
    public zzag addTileOverlay(TileOverlayOptions options) {
        return null;
    }

    @Override
    public void animateCameraWithCallback(IObjectWrapper update, zzd callback) {
        changeCamera(update, callback);
    }

    @Override
    public void animateCameraWithDurationAndCallback(IObjectWrapper update, int durationMs, zzd callback) {
        // The duration is ignored here; the change applies at once, as for the other camera calls.
        changeCamera(update, callback);
    }

    @Override
    public void getMapAsync(zzar callback) {
        mMainHandler.post(() -> call(() -> callback.zzb(this)));
    }

    /**
     * Ignored here: info windows are never shown, so no adapter is ever consulted.
     */
    @Override
    public void setInfoWindowAdapter(zzi adapter) {
    }

    /**
     * Ignored here: the camera change listener is never called.
     */
    @Override
    public void setOnCameraChangeListener(zzn listener) {
    }

    @Override
    public void setOnCameraIdleListener(zzp listener) {
        mOnCameraIdleListener = listener;
    }

    @Override
    public void setOnCameraMoveCanceledListener(com.google.android.gms.maps.internal.zzr listener) {
        mOnCameraMoveCanceledListener = listener;
    }

    @Override
    public void setOnCameraMoveListener(zzt listener) {
        mOnCameraMoveListener = listener;
    }

    @Override
    public void setOnCameraMoveStartedListener(zzv listener) {
        mOnCameraMoveStartedListener = listener;
    }

    @Override
    public void setOnCircleClickListener(com.google.android.gms.maps.internal.zzx listener) {
    }

    @Override
    public void setOnGroundOverlayClickListener(com.google.android.gms.maps.internal.zzz listener) {
    }

    @Override
    public void setOnIndoorStateChangeListener(zzab listener) {
    }

    @Override
    public void setOnInfoWindowClickListener(com.google.android.gms.maps.internal.zzad listener) {
    }

    @Override
    public void setOnInfoWindowCloseListener(zzaf listener) {
    }

    @Override
    public void setOnInfoWindowLongClickListener(zzah listener) {
    }

    @Override
    public void setOnMapClickListener(zzal listener) {
        mOnMapClickListener = listener;
    }

    @Override
    public void setOnMapLoadedCallback(zzan callback) {
        if (callback != null) {
            // Runs on the next main-thread turn without waiting for anything to render, while
            // GoogleMap waits until the map has been drawn.
            mMainHandler.post(() -> call(callback::zzb));
        }
    }

    @Override
    public void setOnMapLongClickListener(zzap listener) {
    }

    @Override
    public void setOnMarkerClickListener(zzat listener) {
        mOnMarkerClickListener = listener;
    }

    @Override
    public void setOnMarkerDragListener(zzav listener) {
    }

    @Override
    public void setOnMyLocationButtonClickListener(zzax listener) {
    }

    @Override
    public void setOnMyLocationChangeListener(zzaz listener) {
    }

    @Override
    public void setOnMyLocationClickListener(zzbb listener) {
    }

    @Override
    public void setOnPoiClickListener(zzbd listener) {
    }

    @Override
    public void setOnPolygonClickListener(zzbf listener) {
    }

    @Override
    public void setOnPolylineClickListener(zzbh listener) {
    }

    /**
     * Neither snapshot method calls back here, whereas GoogleMap hands a bitmap of the map to the
     * callback.
     */
    @Override
    public void snapshot(zzbu callback, IObjectWrapper bitmap) {
    }

    @Override
    public void snapshotForTest(zzbu callback) {
    }

    /** UiSettings' delegate: keeps the flags; gestures are not simulated. */
    private class UiSettings extends Binder implements IUiSettingsDelegate {

        private void set(String name, boolean enabled) {
            mUiSettings.put(name, enabled);
        }

        private boolean get(String name) {
            Boolean enabled = mUiSettings.get(name);
            return enabled == null || enabled;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void setAllGesturesEnabled(boolean enabled) {
            set("rotateGestures", enabled);
            set("scrollGestures", enabled);
            set("tiltGestures", enabled);
            set("zoomGestures", enabled);
        }

        @Override
        public void setCompassEnabled(boolean enabled) {
            set("compass", enabled);
        }

        @Override
        public void setIndoorLevelPickerEnabled(boolean enabled) {
            set("indoorLevelPicker", enabled);
        }

        @Override
        public void setMapToolbarEnabled(boolean enabled) {
            set("mapToolbar", enabled);
        }

        @Override
        public void setMyLocationButtonEnabled(boolean enabled) {
            set("myLocationButton", enabled);
        }

        @Override
        public void setRotateGesturesEnabled(boolean enabled) {
            set("rotateGestures", enabled);
        }

        @Override
        public void setScrollGesturesEnabled(boolean enabled) {
            set("scrollGestures", enabled);
        }

        @Override
        public void setScrollGesturesEnabledDuringRotateOrZoom(boolean enabled) {
            set("scrollGesturesDuringRotateOrZoom", enabled);
        }

        @Override
        public void setTiltGesturesEnabled(boolean enabled) {
            set("tiltGestures", enabled);
        }

        @Override
        public void setZoomControlsEnabled(boolean enabled) {
            set("zoomControls", enabled);
        }

        @Override
        public void setZoomGesturesEnabled(boolean enabled) {
            set("zoomGestures", enabled);
        }

        @Override
        public boolean isCompassEnabled() {
            return get("compass");
        }

        @Override
        public boolean isIndoorLevelPickerEnabled() {
            return get("indoorLevelPicker");
        }

        @Override
        public boolean isMapToolbarEnabled() {
            return get("mapToolbar");
        }

        @Override
        public boolean isMyLocationButtonEnabled() {
            return get("myLocationButton");
        }

        @Override
        public boolean isRotateGesturesEnabled() {
            return get("rotateGestures");
        }

        @Override
        public boolean isScrollGesturesEnabled() {
            return get("scrollGestures");
        }

        @Override
        public boolean isScrollGesturesEnabledDuringRotateOrZoom() {
            return get("scrollGesturesDuringRotateOrZoom");
        }

        @Override
        public boolean isTiltGesturesEnabled() {
            return get("tiltGestures");
        }

        @Override
        public boolean isZoomControlsEnabled() {
            return get("zoomControls");
        }

        @Override
        public boolean isZoomGesturesEnabled() {
            return get("zoomGestures");
        }
    }
}
