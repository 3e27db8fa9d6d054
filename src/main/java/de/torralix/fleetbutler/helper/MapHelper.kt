package de.torralix.fleetbutler.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log

import androidx.annotation.ColorRes
import androidx.annotation.RawRes
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polygon

import de.torralix.fleetbutler.R

import java.util.Locale
import kotlin.math.ln

/**
 * Map helpers: style, default region, camera moves, map marker icons and handing a position to
 * Google Maps.
 */
class MapHelper {
    companion object {
        private const val TAG = "MapHelper"
        private const val GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps"

        @JvmStatic
        fun setStyleOnMap(context: Context, googleMap: GoogleMap?, @RawRes styleResource: Int) {
            try {
                // A style that cannot be parsed leaves the default map style.
                googleMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, styleResource))
            } catch (e: Resources.NotFoundException) {
                Log.e(TAG, "Map style not found", e)
            }
        }

        /**
         * The white label's default map centre (map_default_latitude), or null when it is not a
         * number.
         */
        @JvmStatic
        fun getDefaultLatitude(context: Context): Double? {
            return context.getString(R.string.map_default_latitude).toDoubleOrNull()
        }

        @JvmStatic
        fun getDefaultLongitude(context: Context): Double? {
            return context.getString(R.string.map_default_longitude).toDoubleOrNull()
        }

        /**
         * The region shown when no position is known: map_default_span_meters around the default
         * centre.
         */
        @JvmStatic
        fun getDefaultMapBound(context: Context): LatLngBounds? {
            val latitude = getDefaultLatitude(context) ?: return null
            val longitude = getDefaultLongitude(context) ?: return null
            val spanMeters = context.resources.getInteger(R.integer.map_default_span_meters).toDouble()
            return LocationManagerHelper.getLocationBoundAroundLocation(LatLng(latitude, longitude), spanMeters)
        }

        /**
         * Fits the polygon into a box of the given size (pixels) with the given padding. The
         * explicit size is needed while the map is not laid out yet.
         */
        @JvmStatic
        fun moveMapToPolygon(context: Context, polygon: Polygon, googleMap: GoogleMap?, shouldAnimate: Boolean, width: Int, height: Int, padding: Int) {
            if (polygon.points.isEmpty()) return
            val boundsBuilder = LatLngBounds.Builder()
            for (point in polygon.points) {
                boundsBuilder.include(point)
            }
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), width, height, padding)
            if (shouldAnimate) {
                googleMap?.animateCamera(cameraUpdate)
            } else {
                googleMap?.moveCamera(cameraUpdate)
            }
        }

        /**
         * The zoom level at which the whole circle fits on a phone-wide map, e.g. about 15.4 for 500 m.
         * With a margin the map zooms out by half a level more. Without a circle it is 15.
         */
        @JvmStatic
        fun getZoomLevelFromCircle(circle: Circle?, withMargin: Boolean): Float {
            if (circle == null || circle.radius <= 0) return 15f
            val scale = (circle.radius + circle.radius / 2) / 500
            val zoomLevel = (16 - ln(scale) / ln(2.0)).toFloat()
            return if (withMargin) zoomLevel - 0.5f else zoomLevel
        }

        /**
         * Shows the position with the label as a pin in Google Maps, or in another maps app when
         * Google Maps is missing. Nothing happens without a position.
         */
        @JvmStatic
        fun openGoogleMapsIntent(context: Context, latLng: LatLng?, label: String?) {
            if (latLng == null) return
            val position = String.format(Locale.US, "%f,%f", latLng.latitude, latLng.longitude)
            val query = if (label.isNullOrEmpty()) position else "$position(${Uri.encode(label)})"
            startMapsIntent(context, Uri.parse("geo:$position?q=$query"))
        }

        /**
         * Starts turn-by-turn navigation to the position, walking or driving.
         */
        @JvmStatic
        fun navigateWithGoogleMaps(context: Context, latLng: LatLng, isWalking: Boolean) {
            val mode = if (isWalking) "w" else "d"
            val uri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f&mode=%s", latLng.latitude, latLng.longitude, mode))
            startMapsIntent(context, uri)
        }

        private fun startMapsIntent(context: Context, uri: Uri) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(GOOGLE_MAPS_PACKAGE)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Any other app that handles the uri.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    Log.w(TAG, "No maps app installed", e)
                }
            }
        }

        /**
         * A round map icon: the background colour with a ring, the drawable tinted in the middle
         * and, with a count, a badge with that number at the top right. A selected icon is bigger
         * and points down to its position (anchor it at 0.5, 1.0).
         */
        @JvmStatic
        fun getCircularMapIconBitmap(
            context: Context,
            @ColorRes backgroundColor: Int,
            @ColorRes ringColor: Int,
            drawable: Drawable?,
            @ColorRes tintColor: Int,
            iconSizeInDp: Int? = null,
            selected: Boolean = false,
            countNumber: Int? = null,
            @ColorRes countNumberColor: Int? = null
        ): Bitmap {
            val circleSize = PrintHelper.dpToPx(if (selected) 44 else 32)
            val ringWidth = PrintHelper.dpToPx(2).toFloat()
            val pointerHeight = if (selected) PrintHelper.dpToPx(8) else 0
            val badgeSize = if (countNumber != null) PrintHelper.dpToPx(16) else 0
            val width = circleSize + badgeSize / 2
            val height = circleSize + pointerHeight + badgeSize / 2

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            val centerX = circleSize / 2f
            val centerY = badgeSize / 2f + circleSize / 2f
            val radius = circleSize / 2f

            // pointer below a selected icon, in the ring colour
            if (selected) {
                paint.style = Paint.Style.FILL
                paint.color = ContextCompat.getColor(context, ringColor)
                val pointer = Path()
                pointer.moveTo(centerX - pointerHeight, centerY + radius - ringWidth)
                pointer.lineTo(centerX + pointerHeight, centerY + radius - ringWidth)
                pointer.lineTo(centerX, centerY + radius + pointerHeight)
                pointer.close()
                canvas.drawPath(pointer, paint)
            }

            // ring and background
            paint.style = Paint.Style.FILL
            paint.color = ContextCompat.getColor(context, ringColor)
            canvas.drawCircle(centerX, centerY, radius, paint)
            paint.color = ContextCompat.getColor(context, backgroundColor)
            canvas.drawCircle(centerX, centerY, radius - ringWidth, paint)

            // icon
            drawable?.mutate()?.let { icon ->
                val iconSize = PrintHelper.dpToPx(iconSizeInDp ?: if (selected) 24 else 18)
                icon.setTint(ContextCompat.getColor(context, tintColor))
                val left = (centerX - iconSize / 2f).toInt()
                val top = (centerY - iconSize / 2f).toInt()
                icon.setBounds(left, top, left + iconSize, top + iconSize)
                icon.draw(canvas)
            }

            // count badge
            if (countNumber != null) {
                val badgeCenterX = width - badgeSize / 2f
                val badgeCenterY = badgeSize / 2f
                paint.color = ContextCompat.getColor(context, countNumberColor ?: R.color.colorAccent)
                canvas.drawCircle(badgeCenterX, badgeCenterY, badgeSize / 2f, paint)
                paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
                paint.textSize = badgeSize * 0.65f
                paint.textAlign = Paint.Align.CENTER
                paint.isFakeBoldText = true
                val text = countNumber.toString()
                val textY = badgeCenterY - (paint.descent() + paint.ascent()) / 2
                canvas.drawText(text, badgeCenterX, textY, paint)
            }

            return bitmap
        }
    }
}
