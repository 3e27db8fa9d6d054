/*
 * Turns a vehicle type into the localized text for booking screens: the start and end sliders,
 * end-of-booking hints and titles, status messages and section titles. Each function is a
 * stateless lookup through Context.getString with no shared state and no call order. Car wording
 * is the fallback whenever a type has no text of its own, including a null type. The CAR default
 * applies only when a Kotlin caller leaves the argument out; passing null explicitly also reaches
 * the fallback branch.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DiscoveryDashboardSearchOptionsActivity.EnumPoiVehicleType
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumVehicleType

class CustomTextProvider {

    companion object {

        @JvmStatic
        fun startBookingSliderText(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            return when (vehicleType) {
                EnumVehicleType.BIKE -> context.getString(R.string.booking_start_slider_title_bike)
                EnumVehicleType.SCOOTER -> context.getString(R.string.booking_start_slider_title_scooter)
                EnumVehicleType.KICKSCOOTER -> context.getString(R.string.booking_start_slider_title_kickscooter)
                else -> context.getString(R.string.booking_start_slider_title)
            }

        }

        @JvmStatic
        fun endBookingSliderText(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            return when (vehicleType) {
                EnumVehicleType.BIKE -> context.getString(R.string.booking_bike_end_booking_button)
                EnumVehicleType.SCOOTER -> context.getString(R.string.end_booking_slider_title_scooter)
                EnumVehicleType.KICKSCOOTER -> context.getString(R.string.end_booking_slider_title_kickscooter)
                else -> context.getString(R.string.end_booking_slider_title)
            }
        }

        @JvmStatic
        fun endBookingStartInfoText(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            // There is no bike branch, so bikes get the general car hint here, unlike in the
            // slider texts above.
            return when(vehicleType) {
                EnumVehicleType.SCOOTER -> context.getString(R.string.end_booking_general_hint_scooter_text)
                EnumVehicleType.KICKSCOOTER -> context.getString(R.string.end_booking_general_hint_kickscooter_text)
                else -> context.getString(R.string.end_booking_general_hint_text)
            }
        }

        @JvmStatic
        fun vehicleIsNowAvailableStatusMessage(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            // Only BIKE is special-cased, so scooters and kickscooters get the car availability
            // message.
            return if (vehicleType == EnumVehicleType.BIKE) {
                context.getString(R.string.booking_state_bike_available_info_text)
            } else {
                context.getString(R.string.booking_state_car_available_info_text)
            }
        }

        @JvmStatic
        fun endBookingStartLayoutTitle(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            // Only SCOOTER has its own message, so KICKSCOOTER falls back to the general text.
            return  if (vehicleType == EnumVehicleType.SCOOTER) {
                context.getString(R.string.end_booking_general_message_scooter_text)
            } else {
                context.getString(R.string.end_booking_general_message_text)
            }
        }

        @JvmStatic
        fun endBookingIsFinishingTitle(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            // As above, only SCOOTER has its own closed text, and every other type gets the car
            // wording.
            return if (vehicleType == EnumVehicleType.SCOOTER) {
                context.getString(R.string.end_booking_scooter_closed_text)
            } else {
                context.getString(R.string.end_booking_car_closed_text)
            }
        }

        @JvmStatic
        fun endBookingForceEndHintText(context: Context, booking: Booking?): String {
            // The type is read from the booking's car, and a null booking, car or vehicleType
            // counts as CAR. A kickscooter reuses the same general hint that
            // endBookingStartInfoText returns. Only the remaining types ask
            // BookingHelper.supportsKeyfob, which receives the booking even when it is null.
            val vehicle = booking?.car
            val vehicleType = vehicle?.vehicleType ?: EnumVehicleType.CAR
            return when (vehicleType) {
                EnumVehicleType.SCOOTER -> context.getString(R.string.end_booking_force_return_hint_scooter_text)
                EnumVehicleType.KICKSCOOTER -> context.getString(R.string.end_booking_general_hint_kickscooter_text)
                else -> {
                    if (BookingHelper.supportsKeyfob(booking)) {
                        context.getString(R.string.end_booking_force_return_hint_text)
                    } else {
                        context.getString(R.string.end_booking_force_return_hint_text_without_keyfob)
                    }
                }
            }
        }

        @JvmStatic
        fun bookingVehicleRelatedInfoTitle(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            // Only BIKE gets its own section title.
            return if (vehicleType == EnumVehicleType.BIKE) {
                context.getString(R.string.booking_bike_status_section_title)
            } else {
                context.getString(R.string.booking_vehicle_section_title)
            }
        }

        @JvmStatic
        fun endBookingForceEndSelectReturnLocationTitle(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            // Bikes get a bike-specific return-location title, and all other types share the
            // vehicle title.
            return if (vehicleType == EnumVehicleType.BIKE){
                context.getString(R.string.end_booking_bike_force_return_select_return_location_title)
            } else {
                context.getString(R.string.end_booking_vehicle_force_return_select_return_location_title)
            }
        }

        @JvmStatic
        fun vehicleType(context: Context, vehicleType: String): String {
            return when (vehicleType) {
                EnumPoiVehicleType.CAR.getTypeName() ->  context.getString(R.string.car_type_car)
                EnumPoiVehicleType.BIKE.getTypeName() ->  context.getString(R.string.car_type_bike)
                EnumPoiVehicleType.SCOOTER.getTypeName() -> context.getString(R.string.car_type_scooter)
                EnumPoiVehicleType.KICKSCOOTER.getTypeName() -> context.getString(R.string.car_type_kick_scooter)
                EnumPoiVehicleType.ALL.getTypeName() -> context.getString(R.string.car_type_all)
                else -> context.getString(R.string.common_unknown)
            }
        }


    }
}
