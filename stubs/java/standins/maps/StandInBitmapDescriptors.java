// Stand-in for the bitmap descriptor factory of the map implementation that Google Play services
// provides on a device (see com.google.android.gms.maps.internal.CreatorImpl): a descriptor is the
// wrapped Bitmap, or null for the default marker.
package standins.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;

/**
 * BitmapDescriptorFactory's delegate. Assets, files and paths are not read; they, like a resource
 * that is not a bitmap, show as the default marker.
 */
public class StandInBitmapDescriptors extends Binder implements zzi {

    private static Resources sResources;

    public static void setResources(Resources resources) {
        sResources = resources;
    }

    /** The bitmap of a descriptor, or null for the default marker. */
    public static Bitmap getBitmap(IObjectWrapper descriptor) {
        Object bitmap = descriptor != null ? ObjectWrapper.unwrap(descriptor) : null;
        return bitmap instanceof Bitmap ? (Bitmap) bitmap : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** defaultMarker() */
    @Override
    public IObjectWrapper zzd() {
        return ObjectWrapper.wrap(null);
    }

    /** defaultMarker(hue) */
    @Override
    public IObjectWrapper zze(float hue) {
        return ObjectWrapper.wrap(null);
    }

    /** fromAsset(name) */
    @Override
    public IObjectWrapper zzf(String assetName) {
        return ObjectWrapper.wrap(null);
    }

    /** fromBitmap(bitmap) */
    @Override
    public IObjectWrapper zzg(Bitmap bitmap) {
        return ObjectWrapper.wrap(bitmap);
    }

    /** fromFile(name) */
    @Override
    public IObjectWrapper zzh(String fileName) {
        return ObjectWrapper.wrap(null);
    }

    /** fromPath(path) */
    @Override
    public IObjectWrapper zzi(String absolutePath) {
        return ObjectWrapper.wrap(null);
    }

    /** fromResource(id) */
    @Override
    public IObjectWrapper zzj(int resourceId) {
        return ObjectWrapper.wrap(sResources != null ? BitmapFactory.decodeResource(sResources, resourceId) : null);
    }
}
