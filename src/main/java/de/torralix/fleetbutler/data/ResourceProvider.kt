package de.torralix.fleetbutler.data

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import de.torralix.fleetbutler.helper.CarFeaturesHelper
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.VehicleFAQ
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.EnumFuelType
import de.torralix.fleetbutler_sdk.models.EnumVehicleType
import de.torralix.fleetbutler_sdk.models.RfidSlot

import java.util.ArrayList

import javax.inject.Inject

/**
 * Data provider for getting localized resources
 */
class ResourceProvider @Inject constructor(val context: Context): ResourceProviderSource {

    /**
     * Resolves against the injected context, so the result follows that context's locale and
     * configuration.
     */
    override fun getString(stringResId: Int): String {
        return context.getString(stringResId)
    }

    /**
     * The spread operator is required; without it the whole array would be passed as one format
     * argument.
     */
    override fun getString(stringResId: Int, vararg formatArgs: Any): String {
        return context.getString(stringResId, *formatArgs)
    }

    /**
     * Nullable because ContextCompat.getDrawable is declared nullable; the drawable is resolved
     * with the context's theme.
     */
    override fun getDrawable(drawableResId: Int): Drawable? {
        return ContextCompat.getDrawable(context, drawableResId)
    }

    /**
     * Returns a resolved ARGB color value, not a resource id; pass it directly to setters that
     * expect a color.
     */
    override fun getColor(colorResId: Int): Int {
        return ContextCompat.getColor(context, colorResId)
    }

    /**
     * Provides the appropriate text for the status messages
     */
    fun vehicleIsNowAvailableStatusMessage(vehicleType: EnumVehicleType?): String {
        // Every helper below receives the injected context, so callers never need a context of
        // their own.
        return CustomTextProvider.vehicleIsNowAvailableStatusMessage(context, vehicleType)
    }

    /**
     * Method for getting a drawable from the drawable resource
     */
    fun getBookingNotificationDrawable(severity: String?): Drawable? {
        return PrintHelper.getBookingNotificationDrawable(context, severity)
    }

    /**
     * Getting the fuelType drawable
     */
    fun getFuelTypeDrawable(
        fuelType: EnumFuelType?,
        darkVersion: Boolean,
        isCharging: Boolean
    ): Drawable? {
        return PrintHelper.getFuelTypeDrawable(
            context,
            fuelType,
            darkVersion,
            isCharging
        )
    }

    /**
     * Getting the appropriate fuel status string
     */
    fun getFuelStatusTitle(fuelType: EnumFuelType?): String {
        return PrintHelper.getFuelStatusTitle(context, fuelType)
    }

    /**
     * Getting the appropriate fuel requirement string
     */
    fun getFuelReturnRequirementText(fuelType: EnumFuelType?, requiredFuelLevel: Int): String? {
        return PrintHelper.getFuelReturnRequirementText(context, fuelType, requiredFuelLevel)
    }

    /**
     * Retrieve the suitable refuel string for the fuel type
     */
    fun getRefuelTitle(fuelType: EnumFuelType?): String {
        return PrintHelper.getRefuelTitle(context, fuelType)
    }

    /**
     * Retrieve a suitable String for the button in the fuel status info widget
     */
    fun getFuelStatusInfoButtonTitle(fuelType: EnumFuelType?): String {
        return PrintHelper.getFuelStatusInfoButtonTitle(context, fuelType)
    }

    /**
     * Returns a fuel card icon
     */
    fun getIncludedFuelCardIcon(fuelType: EnumFuelType?): Drawable? {
        return PrintHelper.getIncludedFuelCardIcon(context, fuelType)
    }

    /**
     * Returns the fuel level as string
     */
    fun fuelLevel(
        fuelLevel: Int?,
        fuelType: EnumFuelType?,
        isCharging: Boolean
    ): String? {
        return PrintHelper.fuelLevel(context, fuelLevel, fuelType, isCharging)
    }

    /**
     * Both input and result are nullable, so callers must handle a missing mileage text.
     */
    fun mileage(mileage: Float?): String? {
        return PrintHelper.mileage(context, mileage)
    }

    /**
     * Method for getting a string from the string resource
     */
    fun cardName(rfidSlot: RfidSlot?): String? {
        return PrintHelper.cardName(context, rfidSlot)
    }

    /**
     * Method for gathering all specifications of a car
     */
    fun getCarSpecificationsList(car: Car): ArrayList<CarFeaturesHelper.CarSpecification> {
        // Declared as java.util.ArrayList, so the list type is mutable.
        return CarFeaturesHelper.getCarSpecificationsList(context, car)
    }

    /**
     * Method for getting models of FAQ and support items
     */
    fun getVehicleFAQ(car: Car?): VehicleFAQ {
        return FAQHelper.getVehicleFAQ(context, car)
    }

    /**
     * Nullable, so callers must handle a missing version string.
     */
    fun getAppVersionString(): String? {
        return PrintHelper.getAppVersionString(context)
    }


}
