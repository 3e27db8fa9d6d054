// Stand-in for the projection of the map implementation that Google Play services provides on a
// device (see com.google.android.gms.maps.internal.CreatorImpl): Web Mercator, 256 dp per world
// width at zoom 0, for a camera and a map of a size in pixels.
package standins.maps;

import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A fixed view of the map: the camera's target is the map's centre, bearing and tilt are ignored.
 * World coordinates run from 0 to 1, west to east and north to south.
 */
public class StandInProjection extends Binder implements IProjectionDelegate {

    public static final float MIN_ZOOM = 2f;
    public static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final float mDensity;

    public StandInProjection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * worldY)));
    }

    /** The world's width in pixels at a zoom. */
    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public Point toScreenPoint(LatLng latLng) {
        double size = worldSize(mCamera.zoom, mDensity);
        double x = (worldX(latLng.longitude) - worldX(mCamera.target.longitude)) * size + mWidth / 2.0;
        double y = (worldY(latLng.latitude) - worldY(mCamera.target.latitude)) * size + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenPoint(double x, double y) {
        double size = worldSize(mCamera.zoom, mDensity);
        double worldX = worldX(mCamera.target.longitude) + (x - mWidth / 2.0) / size;
        double worldY = worldY(mCamera.target.latitude) + (y - mHeight / 2.0) / size;
        return new LatLng(latitude(worldY), longitude(worldX));
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public IObjectWrapper toScreenLocation(LatLng latLng) {
        return ObjectWrapper.wrap(toScreenPoint(latLng));
    }

    @Override
    public LatLng fromScreenLocation(IObjectWrapper point) {
        Point screenPoint = ObjectWrapper.unwrap(point);
        return fromScreenPoint(screenPoint.x, screenPoint.y);
    }

    @Override
    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenPoint(0, mHeight);
        LatLng nearRight = fromScreenPoint(mWidth, mHeight);
        LatLng farLeft = fromScreenPoint(0, 0);
        LatLng farRight = fromScreenPoint(mWidth, 0);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
