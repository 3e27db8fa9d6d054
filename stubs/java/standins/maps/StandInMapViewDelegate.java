// Stand-in for the map view of the map implementation that Google Play services provides on a
// device (see com.google.android.gms.maps.internal.CreatorImpl): gives MapView its view
// (StandInMapCanvas) and its map (StandInGoogleMap).
package standins.maps;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.zzar;

/**
 * MapView's delegate. The map is ready as soon as the view exists; getMapAsync's callback runs on
 * the main thread.
 */
public class StandInMapViewDelegate extends Binder implements IMapViewDelegate {

    private final StandInMapCanvas mCanvas;
    private final StandInGoogleMap mMap;

    public StandInMapViewDelegate(Context context, GoogleMapOptions options) {
        mCanvas = new StandInMapCanvas(context);
        mMap = new StandInGoogleMap(mCanvas, options != null ? options.getCamera() : null);
        mCanvas.setMap(mMap);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public IObjectWrapper getView() {
        return ObjectWrapper.wrap(mCanvas);
    }

    @Override
    public IGoogleMapDelegate getMap() {
        return mMap;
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
    public void getMapAsync(zzar callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callback.zzb(mMap);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
