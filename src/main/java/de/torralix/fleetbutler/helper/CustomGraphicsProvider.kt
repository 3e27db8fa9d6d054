/*
 * Maps vehicle types, carpool trip directions and map-marker tags to drawables, drawable resource
 * IDs and Google Maps BitmapDescriptors, all through stateless functions on the companion object.
 * Most functions are a single when that picks a resource, with an else branch that catches null
 * and unlisted values. The carpool marker functions share one path. They choose a center icon or
 * text and hand it to getSmallMapIconBitmap, which inflates the circle layout, tints it, renders
 * it through PrintHelper and scales it to 24 dp. The result is wrapped with
 * BitmapDescriptorFactory.fromBitmap. No state is kept between calls, so they can run in any
 * order.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection
import de.torralix.fleetbutler_sdk.models.EnumVehicleType

/**
 * This provider may be used to create and provide images, bitmaps and map markers.
 */
class CustomGraphicsProvider {
    companion object {

        /**
         * Picks a shadowed location vector for each vehicle type and converts it through
         * PrintHelper.getBitmapDescriptorFromVector. The CAR default applies only when the
         * argument is omitted. An explicit null, like CAR or any unlisted type, falls to the else
         * branch and gets ic_actual_location_shadow.
         */
        @JvmStatic
        fun legacyVehicleMapMarker(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): BitmapDescriptor {
            return when(vehicleType) {
                EnumVehicleType.BIKE -> {
                    PrintHelper.getBitmapDescriptorFromVector(context, R.drawable.ic_actual_location_bike_shadow)
                }
                EnumVehicleType.SCOOTER -> {
                    PrintHelper.getBitmapDescriptorFromVector(context, R.drawable.ic_actual_location_scooter_shadow)
                }
                EnumVehicleType.KICKSCOOTER -> {
                    PrintHelper.getBitmapDescriptorFromVector(context, R.drawable.ic_actual_location_kickscooter_shadow)
                }
                else -> {
                    PrintHelper.getBitmapDescriptorFromVector(context, R.drawable.ic_actual_location_shadow)
                }
            }
        }

        /**
         * Chooses the origin's center icon from the trip direction. RETURN_TRIP gets ic_work,
         * while TO_WORK_TRIP, null or any other value gets ic_home. The icon is drawn inside a
         * circle tinted with backgroundColorResource.
         */
        @JvmStatic
        fun carpoolOriginMapMarker(layoutInflater: LayoutInflater, context: Context, direction: EnumCarpoolDirection? = EnumCarpoolDirection.TO_WORK_TRIP, @ColorRes backgroundColorResource: Int): BitmapDescriptor {
            return when(direction) {
                EnumCarpoolDirection.RETURN_TRIP -> {
                    BitmapDescriptorFactory.fromBitmap(Companion.getSmallMapIconBitmap(layoutInflater, ContextCompat.getDrawable(context, R.drawable.ic_work), backgroundColorResource))
                }
                else -> {
                    BitmapDescriptorFactory.fromBitmap(Companion.getSmallMapIconBitmap(layoutInflater, ContextCompat.getDrawable(context, R.drawable.ic_home), backgroundColorResource))
                }
            }
        }

        /**
         * Mirrors carpoolOriginMapMarker: TO_WORK_TRIP gets ic_work and everything else gets
         * ic_home. For TO_WORK_TRIP and RETURN_TRIP the origin and destination markers therefore
         * show opposite icons, while a null direction gives ic_home on both.
         */
        @JvmStatic
        fun carpoolDestinationMapMarker(layoutInflater: LayoutInflater, context: Context, direction: EnumCarpoolDirection? = EnumCarpoolDirection.RETURN_TRIP, @ColorRes backgroundColorResource: Int): BitmapDescriptor {
            return when(direction) {
                EnumCarpoolDirection.TO_WORK_TRIP -> {
                    BitmapDescriptorFactory.fromBitmap(Companion.getSmallMapIconBitmap(layoutInflater, ContextCompat.getDrawable(context, R.drawable.ic_work), backgroundColorResource))
                }
                else -> {
                    BitmapDescriptorFactory.fromBitmap(Companion.getSmallMapIconBitmap(layoutInflater, ContextCompat.getDrawable(context, R.drawable.ic_home), backgroundColorResource))
                }
            }
        }

        /**
         * Draws a circle with text instead of an icon, so stop number 3 becomes the text "3". A
         * null stopNumber leaves both icon and text hidden, which gives a plain tinted circle.
         */
        @JvmStatic
        fun carpoolStopMapMarker(layoutInflater: LayoutInflater, stopNumber: Int?, @ColorRes backgroundColorResource: Int): BitmapDescriptor {
            return BitmapDescriptorFactory.fromBitmap(Companion.getSmallMapIconBitmap(layoutInflater, null, backgroundColorResource, stopNumber?.toString()))
        }

        /**
         * Builds a small round marker bitmap from R.layout.layout_circle_map_marker. Inflating
         * with a null parent yields a detached view, so the layout_ attributes on the layout's
         * root are not applied. A fresh view is inflated on every call, so no two markers share
         * views.
         */
        fun getSmallMapIconBitmap(layoutInflater: LayoutInflater, centerIcon: Drawable?, @ColorRes backgroundColorResource: Int, centerText: String? = null): Bitmap {
            val marker = (layoutInflater.inflate(R.layout.layout_circle_map_marker, null))

            //background
            val rootView = marker!!.findViewById<View>(R.id.root_view)
            // Tints the root view's existing background with the color resource instead of
            // replacing it, so the background shape from the layout stays and only its color
            // changes.
            ViewCompat.setBackgroundTintList(rootView, ContextCompat.getColorStateList(rootView!!.context, backgroundColorResource))

            //center icon
            val iconView = marker.findViewById<ImageView>(R.id.icon)
            // Icon and text start hidden and are shown only when supplied. The two are
            // independent: a caller passing both gets both, and one passing neither gets an empty
            // circle.
            iconView.visibility = View.GONE
            if (centerIcon != null) {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(centerIcon)
            }

            //center text
            val textView = marker.findViewById<TextView>(R.id.text)
            textView.visibility = View.GONE
            if (centerText != null) {
                textView.visibility = View.VISIBLE
                textView.text = centerText
            }

            // PrintHelper.getMarkerBitmapFromView produces the bitmap from the inflated view. It
            // is then resized to a square of PrintHelper.dpToPx(24) on each side with filtering
            // off, so the scaling uses nearest-neighbour sampling rather than smoothing.
            val bitmap = PrintHelper.getMarkerBitmapFromView(marker)
            return Bitmap.createScaledBitmap(bitmap, PrintHelper.dpToPx(24), PrintHelper.dpToPx(24), false)
        }

        /**
         * Returns a drawable resource ID, not a Drawable. SCOOTER and KICKSCOOTER get their own
         * solo images, and every other value, null included, gets img_car_solo.
         */
        @JvmStatic
        fun endBookingStartLayoutImage(vehicleType: EnumVehicleType? = EnumVehicleType.CAR): Int {
            return when(vehicleType) {
                EnumVehicleType.BIKE -> R.drawable.img_car_solo
                EnumVehicleType.SCOOTER -> R.drawable.img_scooter_solo
                EnumVehicleType.KICKSCOOTER -> R.drawable.img_kickscooter_solo
                else -> R.drawable.img_car_solo
            }
        }

        /**
         * Returns the resource ID of a white icon. SCOOTER and KICKSCOOTER get their own white
         * icons, and all other values, null included, get ic_car_white_detailed_24dp.
         */
        @JvmStatic
        fun endBookingIsFinishingImage(vehicleType: EnumVehicleType? = EnumVehicleType.CAR): Int {
            return when(vehicleType) {
                EnumVehicleType.BIKE -> R.drawable.ic_car_white_detailed_24dp
                EnumVehicleType.SCOOTER -> R.drawable.ic_scooter_white
                EnumVehicleType.KICKSCOOTER -> R.drawable.ic_kickscooter_white
                else -> R.drawable.ic_car_white_detailed_24dp
            }
        }

        /**
         * Returns the same resource ID as endBookingStartLayoutImage for every input.
         */
        @JvmStatic
        fun endBookingForceEndImage(vehicleType: EnumVehicleType? = EnumVehicleType.CAR): Int {
            return when(vehicleType) {
                EnumVehicleType.BIKE -> R.drawable.img_car_solo
                EnumVehicleType.SCOOTER -> R.drawable.img_scooter_solo
                EnumVehicleType.KICKSCOOTER -> R.drawable.img_kickscooter_solo
                else -> R.drawable.img_car_solo
            }
        }

        /**
         * Resolves the Drawable at once through ContextCompat.getDrawable. CAR, null and unlisted
         * types get the generic ic_vehicle.
         */
        @JvmStatic
        fun vehicleSimpleIcon(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): Drawable? {
            return when(vehicleType) {
                EnumVehicleType.BIKE -> ContextCompat.getDrawable(context, R.drawable.ic_bike_white_24dp)
                EnumVehicleType.SCOOTER -> ContextCompat.getDrawable(context, R.drawable.ic_scooter_white)
                EnumVehicleType.KICKSCOOTER -> ContextCompat.getDrawable(context, R.drawable.ic_kickscooter_white)
                else -> ContextCompat.getDrawable(context, R.drawable.ic_vehicle)
            }
        }

        /**
         * Matches the raw string exactly and case-sensitively, so "Car", " car" and any unknown
         * value all return null, and callers must handle that null. "all" has its own image rather
         * than a fallback.
         */
        @JvmStatic
        fun vehicleImage(context: Context, vehicleType: String): Drawable? {
            return when(vehicleType) {
                "car" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_car)
                "bike" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_bike)
                "all" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_all)
                "scooter" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_scooter)
                "kickscooter" -> ContextCompat.getDrawable(context, R.drawable.img_vehicle_type_kickscooter)
                else -> null
            }
        }

        /**
         * Picks a ticket icon for each type. The else branch gives ic_booking_car to CAR, null and
         * unlisted types.
         */
        @JvmStatic
        fun vehicleRentalTicketIcon(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): Drawable? {
            return when(vehicleType) {
                EnumVehicleType.BIKE -> ContextCompat.getDrawable(context, R.drawable.ic_booking_bike)
                EnumVehicleType.SCOOTER -> ContextCompat.getDrawable(context, R.drawable.ic_booking_scooter)
                EnumVehicleType.KICKSCOOTER -> ContextCompat.getDrawable(context, R.drawable.ic_booking_kickscooter)
                else -> ContextCompat.getDrawable(context, R.drawable.ic_booking_car)
            }
        }

        /**
         * Returns the solo image ID for each of BIKE, SCOOTER and KICKSCOOTER, and img_car_solo
         * for the rest, null included.
         */
        @JvmStatic
        fun vehicleSoloImage(vehicleType: EnumVehicleType? = EnumVehicleType.CAR): Int {
            return when(vehicleType) {
                EnumVehicleType.BIKE -> R.drawable.img_bike_solo
                EnumVehicleType.SCOOTER -> R.drawable.img_scooter_solo
                EnumVehicleType.KICKSCOOTER -> R.drawable.img_kickscooter_solo
                else -> R.drawable.img_car_solo
            }
        }

        /**
         * Reads the marker's tag to pick an icon. A single UnavailableVehicle gets an icon for its
         * vehicle type, and an UnavailableVehiclesGroup gets a clock icon. A null marker, a null
         * tag or a tag of any other class returns null. isSelected switches between variants: a
         * selected BIKE gets ic_bike_unavailable, an unselected one ic_bike_unavailable_white.
         */
        @JvmStatic
        fun getUnavailableVehicleMarkerIcon(context: Context, unavailableVehicleMarker: Marker?, isSelected: Boolean = false): Drawable? {
            if(unavailableVehicleMarker?.tag != null) {
                if (unavailableVehicleMarker.tag is StationBasedMapDashboardActivity.UnavailableVehicle) {
                    // The cast repeats the is-check because tag comes from a Java getter, which is
                    // not a stable value, so Kotlin does not smart-cast it.
                    val vehicle = (unavailableVehicleMarker.tag as StationBasedMapDashboardActivity.UnavailableVehicle).vehicle
                    when (vehicle.vehicleType) {
                        EnumVehicleType.BIKE -> {
                            return ContextCompat.getDrawable(context, if(isSelected) R.drawable.ic_bike_unavailable else R.drawable.ic_bike_unavailable_white)
                        }
                        EnumVehicleType.SCOOTER -> {
                            return ContextCompat.getDrawable(context, if(isSelected) R.drawable.ic_scooter_unavailable else R.drawable.ic_scooter_unavailable_white)

                        }
                        EnumVehicleType.KICKSCOOTER -> {
                            return ContextCompat.getDrawable(context, if(isSelected) R.drawable.ic_kickscooter_unavailable else R.drawable.ic_kickscooter_unavailable_white)
                        }
                        else -> {
                            return ContextCompat.getDrawable(context, if(isSelected) R.drawable.ic_car_unavailable else R.drawable.ic_car_unavailable_white)
                        }
                    }
                } else if (unavailableVehicleMarker.tag is StationBasedMapDashboardActivity.UnavailableVehiclesGroup) {
                    // Groups ignore vehicle types. Selection only swaps ic_baseline_watch_later_24
                    // for ic_baseline_watch_later_red_24.
                    return ContextCompat.getDrawable(context, if(isSelected) R.drawable.ic_baseline_watch_later_red_24 else R.drawable.ic_baseline_watch_later_24)
                }
            }
            return null
        }

    }
}
