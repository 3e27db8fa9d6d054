// Stand-in for the camera update factory of the map implementation that Google Play services
// provides on a device (see com.google.android.gms.maps.internal.CreatorImpl): each update is a
// rule that turns the current camera into the new one for a map of a given size.
package standins.maps;

import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * CameraUpdateFactory's delegate. Bounds are fitted at the highest zoom that shows them whole,
 * centred; bearing and tilt stay 0.
 */
public class StandInCameraUpdates extends Binder implements ICameraUpdateFactoryDelegate {

    /** A camera update: the new camera from the current one on a map of width × height pixels. */
    public interface Update {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    private static IObjectWrapper wrap(Update update) {
        return ObjectWrapper.wrap(update);
    }

    private static CameraPosition camera(LatLng target, double zoom) {
        return new CameraPosition(target, StandInProjection.clampZoom(zoom), 0, 0);
    }

    /** The camera that shows the bounds whole within the given size less the padding. */
    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = StandInProjection.worldX(bounds.southwest.longitude);
        double east = StandInProjection.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = StandInProjection.worldY(bounds.northeast.latitude);
        double south = StandInProjection.worldY(bounds.southwest.latitude);
        LatLng center = new LatLng(StandInProjection.latitude((north + south) / 2), StandInProjection.longitude((west + east) / 2));
        double zoomX = east > west ? Math.log(Math.max(1, width - 2 * padding) / ((east - west) * 256 * density)) / Math.log(2) : StandInProjection.MAX_ZOOM;
        double zoomY = south > north ? Math.log(Math.max(1, height - 2 * padding) / ((south - north) * 256 * density)) / Math.log(2) : StandInProjection.MAX_ZOOM;
        return camera(center, Math.min(zoomX, zoomY));
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public IObjectWrapper newCameraPosition(CameraPosition cameraPosition) {
        return wrap((current, width, height, density) -> camera(cameraPosition.target, cameraPosition.zoom));
    }

    @Override
    public IObjectWrapper newLatLng(LatLng latLng) {
        return wrap((current, width, height, density) -> camera(latLng, current.zoom));
    }

    @Override
    public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
        return wrap((current, width, height, density) -> fit(bounds, width, height, padding, density));
    }

    @Override
    public IObjectWrapper newLatLngBoundsWithSize(LatLngBounds bounds, int width, int height, int padding) {
        return wrap((current, mapWidth, mapHeight, density) -> fit(bounds, width, height, padding, density));
    }

    @Override
    public IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
        return wrap((current, width, height, density) -> camera(latLng, zoom));
    }

    @Override
    public IObjectWrapper scrollBy(float xPixel, float yPixel) {
        return wrap((current, width, height, density) -> camera(
                new StandInProjection(current, width, height, density).fromScreenPoint(width / 2.0 + xPixel, height / 2.0 + yPixel),
                current.zoom));
    }

    @Override
    public IObjectWrapper zoomBy(float amount) {
        return wrap((current, width, height, density) -> camera(current.target, current.zoom + amount));
    }

    /** Zooms by the amount; the focus point is not kept in place. */
    @Override
    public IObjectWrapper zoomByWithFocus(float amount, int x, int y) {
        return zoomBy(amount);
    }

    @Override
    public IObjectWrapper zoomIn() {
        return zoomBy(1);
    }

    @Override
    public IObjectWrapper zoomOut() {
        return zoomBy(-1);
    }

    @Override
    public IObjectWrapper zoomTo(float zoom) {
        return wrap((current, width, height, density) -> camera(current.target, zoom));
    }
}
