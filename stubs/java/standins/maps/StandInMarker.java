// Stand-in for a marker of the map implementation that Google Play services provides on a device
// (see com.google.android.gms.maps.internal.CreatorImpl): keeps what the client sets and asks the
// map to draw again.
package standins.maps;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Marker's delegate. Info windows are not shown.
 */
public class StandInMarker extends Binder implements zzx {

    private final StandInGoogleMap mMap;
    private final String mId;
    private LatLng mPosition;
    private IObjectWrapper mIcon;
    private IObjectWrapper mTag = ObjectWrapper.wrap(null);
    private String mTitle;
    private String mSnippet;
    private float mAnchorU;
    private float mAnchorV;
    private float mAlpha;
    private float mRotation;
    private float mZIndex;
    private boolean mDraggable;
    private boolean mFlat;
    private boolean mVisible;

    StandInMarker(StandInGoogleMap map, String id, MarkerOptions options) {
        mMap = map;
        mId = id;
        mPosition = options.getPosition();
        mIcon = options.getIcon() != null ? options.getIcon().zza() : null;
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mAnchorU = options.getAnchorU();
        mAnchorV = options.getAnchorV();
        mAlpha = options.getAlpha();
        mRotation = options.getRotation();
        mZIndex = options.getZIndex();
        mDraggable = options.isDraggable();
        mFlat = options.isFlat();
        mVisible = options.isVisible();
    }

    /** The icon, or null for the default marker. */
    public Bitmap getIconBitmap() {
        return StandInBitmapDescriptors.getBitmap(mIcon);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** getAlpha() */
    @Override
    public float zzd() {
        return mAlpha;
    }

    /** getRotation() */
    @Override
    public float zze() {
        return mRotation;
    }

    /** getZIndex() */
    @Override
    public float zzf() {
        return mZIndex;
    }

    /** hashCode() */
    @Override
    public int zzg() {
        return System.identityHashCode(this);
    }

    /** getTag() */
    @Override
    public IObjectWrapper zzh() {
        return mTag;
    }

    /** getPosition() */
    @Override
    public LatLng zzi() {
        return mPosition;
    }

    /** getId() */
    @Override
    public String zzj() {
        return mId;
    }

    /** getSnippet() */
    @Override
    public String zzk() {
        return mSnippet;
    }

    /** getTitle() */
    @Override
    public String zzl() {
        return mTitle;
    }

    /** hideInfoWindow() */
    @Override
    public void zzm() {
    }

    /** remove() */
    @Override
    public void zzn() {
        mMap.removeMarker(this);
    }

    /** setAlpha(alpha) */
    @Override
    public void zzo(float alpha) {
        // The canvas never applies this alpha, so markers are drawn fully opaque whatever is set,
        // unlike Google Maps on a device.
        mAlpha = alpha;
        mMap.redraw();
    }

    /** setAnchor(u, v) */
    @Override
    public void zzp(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
        mMap.redraw();
    }

    /** setDraggable(draggable) */
    @Override
    public void zzq(boolean draggable) {
        mDraggable = draggable;
    }

    /** setFlat(flat) */
    @Override
    public void zzr(boolean flat) {
        mFlat = flat;
    }

    /** setIcon(descriptor) */
    @Override
    public void zzs(IObjectWrapper icon) {
        mIcon = icon;
        mMap.redraw();
    }

    /** setInfoWindowAnchor(u, v) */
    @Override
    public void zzt(float anchorU, float anchorV) {
    }

    /** setPosition(position) */
    @Override
    public void zzu(LatLng position) {
        mPosition = position;
        mMap.redraw();
    }

    /** setRotation(rotation) */
    @Override
    public void zzv(float rotation) {
        // The rotation is only stored and no redraw is asked for, and the canvas draws every
        // marker unrotated, unlike Google Maps on a device, which turns the marker's icon by this
        // angle.
        mRotation = rotation;
    }

    /** setSnippet(snippet) */
    @Override
    public void zzw(String snippet) {
        mSnippet = snippet;
    }

    /** setTag(tag) */
    @Override
    public void zzx(IObjectWrapper tag) {
        mTag = tag;
    }

    /** setTitle(title) */
    @Override
    public void zzy(String title) {
        mTitle = title;
    }

    /** setVisible(visible) */
    @Override
    public void zzz(boolean visible) {
        mVisible = visible;
        mMap.redraw();
    }

    /** setZIndex(zIndex) */
    @Override
    public void zzA(float zIndex) {
        mZIndex = zIndex;
        mMap.redraw();
    }

    /** showInfoWindow() */
    @Override
    public void zzB() {
    }

    /** equals(other) */
    @Override
    public boolean zzC(zzx other) {
        return other == this;
    }

    /** isDraggable() */
    @Override
    public boolean zzD() {
        return mDraggable;
    }

    /** isFlat() */
    @Override
    public boolean zzE() {
        return mFlat;
    }

    /** isInfoWindowShown() */
    @Override
    public boolean zzF() {
        // Always false in this stub, because showInfoWindow and hideInfoWindow do nothing and no
        // info window is ever shown; on a device it is true while the marker's info window is
        // open.
        return false;
    }

    /** isVisible() */
    @Override
    public boolean zzG() {
        return mVisible;
    }
}
