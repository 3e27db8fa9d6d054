// Stand-in for the map's view of the map implementation that Google Play services provides on a
// device (see com.google.android.gms.maps.internal.CreatorImpl): a plain background with the
// markers drawn at their positions, taps on markers and on the map handed to StandInGoogleMap.
package standins.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The view that MapView shows. Tiles are not drawn; a marker without an icon is a red dot.
 * Before the view is laid out its size is taken to be the display's.
 */
public class StandInMapCanvas extends View {

    private static final int BACKGROUND_COLOR = Color.rgb(232, 234, 237);
    private static final int DEFAULT_MARKER_SIZE_DP = 16;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StandInGoogleMap mMap;

    public StandInMapCanvas(Context context) {
        super(context);
        setClickable(true);
    }

    void setMap(StandInGoogleMap map) {
        mMap = map;
    }

    int getMapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int getMapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /** Where the marker is drawn on the view, its anchor at its position. */
    private Rect markerBounds(StandInMarker marker, StandInProjection projection) {
        Point point = projection.toScreenPoint(marker.getPosition());
        Bitmap icon = marker.getIconBitmap();
        int width = icon != null ? icon.getWidth() : Math.round(DEFAULT_MARKER_SIZE_DP * getDensity());
        int height = icon != null ? icon.getHeight() : width;
        int left = Math.round(point.x - marker.getAnchorU() * width);
        int top = Math.round(point.y - marker.getAnchorV() * height);
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND_COLOR);
        if (mMap == null) {
            return;
        }
        StandInProjection projection = mMap.projection();
        for (StandInMarker marker : mMap.markers()) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Rect bounds = markerBounds(marker, projection);
            Bitmap icon = marker.getIconBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, null, bounds, mPaint);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, mPaint);
            }
        }
    }

    /** A tap goes to the topmost marker under it, else to the map at that point. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mMap != null) {
            StandInProjection projection = mMap.projection();
            List<StandInMarker> markers = mMap.markers();
            for (int i = markers.size() - 1; i >= 0; i--) {
                StandInMarker marker = markers.get(i);
                if (marker.isVisible() && marker.getPosition() != null
                        && markerBounds(marker, projection).contains(Math.round(event.getX()), Math.round(event.getY()))) {
                    mMap.onMarkerTapped(marker);
                    return true;
                }
            }
            mMap.onMapTapped(projection.fromScreenPoint(event.getX(), event.getY()));
        }
        return true;
    }
}
