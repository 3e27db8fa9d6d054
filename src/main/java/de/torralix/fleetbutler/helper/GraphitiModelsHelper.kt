/*
 * Converts Graphiti booking and vehicle models into SDK Booking and Car objects by assigning each
 * field across in turn. The booking conversion calls the vehicle conversion for its nested car, so
 * a new field has to be added to the right method to reach the SDK object.
 */
package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car

class GraphitiModelsHelper {
    companion object {
        @JvmStatic
        fun getSdkBookingFromGraphitiBooking(graphitiBooking: GraphitiBooking): Booking {
            val sdkBooking = Booking()
            sdkBooking.id = graphitiBooking.id
            sdkBooking.from = graphitiBooking.from
            sdkBooking.until = graphitiBooking.until
            sdkBooking.state = graphitiBooking.state
            val vehicle = graphitiBooking.vehicle
            // Without a vehicle, car is not set and keeps whatever Booking() starts with.
            if (vehicle != null) {
                sdkBooking.car = getSdkCarFromGraphitiVehicle(vehicle)
            }
            sdkBooking.teamId = graphitiBooking.teamId
            sdkBooking.realTimePricing = graphitiBooking.realTimePricing
            sdkBooking.pricing = graphitiBooking.pricing
            sdkBooking.carState = graphitiBooking.carState
            sdkBooking.incompleteDriversLogCount = graphitiBooking.incompleteDriversLogCount
            sdkBooking.deviceData = graphitiBooking.deviceData
            sdkBooking.returnRequirements = graphitiBooking.returnRequirements
            sdkBooking.damageManagementAdapter = graphitiBooking.damageManagementAdapter
            return sdkBooking
        }

        @JvmStatic
        fun getSdkCarFromGraphitiVehicle(graphitiVehicle: GraphitiVehicle): Car {
            val sdkCar = Car()
            // The id goes through toInt; a null id stays null.
            sdkCar.id = graphitiVehicle.id?.toInt()
            sdkCar.license = graphitiVehicle.license
            sdkCar.fuelType = graphitiVehicle.fuelType
            sdkCar.image = graphitiVehicle.image
            // Only the rawValue of the distance is kept, and a null distance gives null.
            sdkCar.distance = graphitiVehicle.distance?.rawValue
            sdkCar.location = graphitiVehicle.location
            sdkCar.vehicleType = graphitiVehicle.vehicleType
            sdkCar.carFeatures = graphitiVehicle.carFeatures
            sdkCar.legalDocuments = graphitiVehicle.legalDocuments
            sdkCar.exchangeType = graphitiVehicle.exchangeType
            return sdkCar
        }
    }
}
