/*
 * Loads JSON fixtures from a Context's assets and builds model objects or plain strings from them,
 * and sets a selected team on the shared Api instance. getModelObjectFromJsonFile reads the whole
 * asset into one string, then uses the reified type T to pick a parser. Parameterized wrapper
 * types are matched by their raw class and first type argument; plain types are matched against a
 * table of per-class fromJSON calls. getStringFromJsonFile uses the same reading loop but returns
 * the raw text. setSelectedTeamFeatures writes into Api's singleton state, so it must run before
 * the code that reads the selected team.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiCarFeature
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiLegalDoc
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiPayinSource
import de.torralix.fleetbutler.models.GraphitiPenalty
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.GraphitiValidationError
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.GraphitiVehicleCategory
import de.torralix.fleetbutler.models.UserStatus
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse
import de.torralix.fleetbutler_sdk.models.AvailabilitySlotsResponse
import de.torralix.fleetbutler_sdk.models.BookableExtra
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.BookingActionExecutionResponse
import de.torralix.fleetbutler_sdk.models.BookingsResponse
import de.torralix.fleetbutler_sdk.models.BuyableCouponsResponse
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolSettings
import de.torralix.fleetbutler_sdk.models.CarpoolUser
import de.torralix.fleetbutler_sdk.models.CarpoolsResponse
import de.torralix.fleetbutler_sdk.models.CarsResponse
import de.torralix.fleetbutler_sdk.models.ChargingStation
import de.torralix.fleetbutler_sdk.models.ChargingStationResponse
import de.torralix.fleetbutler_sdk.models.Coupon
import de.torralix.fleetbutler_sdk.models.CouponsResponse
import de.torralix.fleetbutler_sdk.models.Damage
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.EnumSharingSchema
import de.torralix.fleetbutler_sdk.models.Family
import de.torralix.fleetbutler_sdk.models.FeatureSet
import de.torralix.fleetbutler_sdk.models.Link
import de.torralix.fleetbutler_sdk.models.NewPayinSourceResponse
import de.torralix.fleetbutler_sdk.models.PayinSourceResponse
import de.torralix.fleetbutler_sdk.models.Pricing
import de.torralix.fleetbutler_sdk.models.PricingResponse
import de.torralix.fleetbutler_sdk.models.SearchTeamsResponse
import de.torralix.fleetbutler_sdk.models.Tariff
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.User
import de.torralix.fleetbutler_sdk.models.ValidationError
import kotlin.jvm.JvmStatic
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.ParameterizedType

class TestsHelper {
    companion object {
        /**
         * Returns the asset parsed as T, or null when T is not in the tables below or an
         * IOException occurs. It is inline with reified T, so T's full generic type is known at
         * each call site and can steer the parser choice.
         */
        @JvmStatic
        inline fun <reified T> getModelObjectFromJsonFile(context: Context, jsonFileName: String): T? {
            try {
                // Accumulates the asset's lines into one JSON string.
                val returnString = StringBuilder()
                // Opens the file by its path inside the assets folder. A missing name throws
                // IOException, which the catch below turns into a null result.
                val ins = context.assets.open(jsonFileName)
                val reader = BufferedReader(InputStreamReader(ins, "UTF-8"))
                // readLine drops line terminators, so lines are joined with no separator: the
                // lines {"a": and 1} become {"a":1}. This leaves JSON structure intact because
                // newlines between tokens are only whitespace.
                var line = reader.readLine()
                while (line != null) {
                    returnString.append(line)
                    line = reader.readLine()
                }
                reader.close()

                // The anonymous TypeReference subclass captures T with its type arguments. For T =
                // GraphitiGenericArrayResponse<GraphitiVehicle> it yields a ParameterizedType,
                // while for T = Car it yields a plain Class and skips the block below.
                val typeRef = object : TypeReference<T>() {}.type

                // Generic wrapper responses are resolved by their raw type and first type argument
                if (typeRef is ParameterizedType) {
                    // Only the first type argument is inspected. This return exits the function
                    // for every parameterized T, so such a T never reaches the plain-class table.
                    // Any pairing not listed here, or a type with no arguments, gives null.
                    return typeRef.actualTypeArguments.firstOrNull()?.let { type ->
                        when ((typeRef.rawType as Class<*>).name) {
                            GraphitiGenericResponse::class.qualifiedName -> {
                                // The type argument is cast to Class without a check, so it must
                                // be a plain class. A type argument that is itself parameterized
                                // fails this cast with ClassCastException, which the IOException
                                // handler does not catch.
                                when ((type as Class<*>).name) {
                                    // Each branch hands fromJSON a TypeReference with the concrete
                                    // element type, so Jackson knows what to build inside the
                                    // wrapper. The result is then cast to T without a runtime
                                    // check of its contents.
                                    UserStatus::class.qualifiedName -> GraphitiGenericResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericResponse<UserStatus>>() {}
                                    ) as T
                                    Coupon::class.qualifiedName -> GraphitiGenericResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericResponse<Coupon>>() {}
                                    ) as T
                                    // GraphitiDiscoveryPoi is accepted by both wrappers. The
                                    // wrapper's raw class, not the element type, decides which
                                    // fromJSON is used.
                                    GraphitiDiscoveryPoi::class.qualifiedName -> GraphitiGenericResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericResponse<GraphitiDiscoveryPoi>>() {}
                                    ) as T
                                    else -> null
                                }
                            }
                            // The array wrapper accepts twelve element types, listed below. T =
                            // GraphitiGenericArrayResponse<GraphitiBooking>, for example, reaches
                            // the GraphitiBooking branch.
                            GraphitiGenericArrayResponse::class.qualifiedName -> {
                                when ((type as Class<*>).name) {
                                    // Same pattern as the single-object wrapper: the parameterized
                                    // TypeReference supplies the element class that Jackson needs
                                    // for each array entry.
                                    GraphitiVehicle::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiVehicle>>() {}
                                    ) as T
                                    GraphitiBooking::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiBooking>>() {}
                                    ) as T
                                    GraphitiParking::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiParking>>() {}
                                    ) as T
                                    GraphitiTeam::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiTeam>>() {}
                                    ) as T
                                    GraphitiVehicleCategory::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiVehicleCategory>>() {}
                                    ) as T
                                    GraphitiCarFeature::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiCarFeature>>() {}
                                    ) as T
                                    GraphitiDiscoveryPoi::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>() {}
                                    ) as T
                                    GraphitiPenalty::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiPenalty>>() {}
                                    ) as T
                                    GraphitiOrganization::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiOrganization>>() {}
                                    ) as T
                                    GraphitiOrganizationTeam::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>() {}
                                    ) as T
                                    GraphitiLegalDoc::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiLegalDoc>>() {}
                                    ) as T
                                    GraphitiPayinSource::class.qualifiedName -> GraphitiGenericArrayResponse.fromJSON(
                                        returnString.toString(),
                                        object : TypeReference<GraphitiGenericArrayResponse<GraphitiPayinSource>>() {}
                                    ) as T
                                    else -> null
                                }
                            }
                            else -> null
                        }
                    }
                }

                // Matches T's KClass by equality, so only exact classes hit a branch; a subclass
                // of Car falls to else and returns null. when takes the first matching branch from
                // the top.
                return when (T::class) {
                    // Every branch passes the whole joined string to that class's own fromJSON and
                    // casts the result to T.
                    Car::class -> Car.fromJSON(returnString.toString()) as T
                    Booking::class -> Booking.fromJSON(returnString.toString()) as T
                    PayinSourceResponse::class -> PayinSourceResponse.fromJSON(returnString.toString()) as T
                    GraphitiVehicle::class -> GraphitiVehicle.fromJSON(returnString.toString()) as T
                    AppUserNotificationResponse::class -> AppUserNotificationResponse.fromJSON(returnString.toString()) as T
                    UserStatus::class -> UserStatus.fromJSON(returnString.toString()) as T
                    GraphitiVehicle::class -> GraphitiVehicle.fromJSON(returnString.toString()) as T
                    CarsResponse::class -> CarsResponse.fromJSON(returnString.toString()) as T
                    Tariff::class -> Tariff.fromJSON(returnString.toString()) as T
                    Pricing::class -> Pricing.fromJSON(returnString.toString()) as T
                    User::class -> User.fromJSON(returnString.toString()) as T
                    PricingResponse::class -> PricingResponse.fromJSON(returnString.toString()) as T
                    CouponsResponse::class -> CouponsResponse.fromJSON(returnString.toString()) as T
                    // The SDK ValidationError and the app's GraphitiValidationError on the next
                    // line are different classes. Each parses through its own fromJSON.
                    ValidationError::class -> ValidationError.fromJSON(returnString.toString()) as T
                    GraphitiValidationError::class -> GraphitiValidationError.fromJSON(returnString.toString()) as T
                    BuyableCouponsResponse::class -> BuyableCouponsResponse.fromJSON(returnString.toString()) as T
                    Coupon::class -> Coupon.fromJSON(returnString.toString()) as T
                    Team::class -> Team.fromJSON(returnString.toString()) as T
                    CarpoolSettings::class -> CarpoolSettings.fromJSON(returnString.toString()) as T
                    CarpoolsResponse::class -> CarpoolsResponse.fromJSON(returnString.toString()) as T
                    Carpool::class -> Carpool.fromJSON(returnString.toString()) as T
                    CarpoolUser::class -> CarpoolUser.fromJSON(returnString.toString()) as T
                    Family::class -> Family.fromJSON(returnString.toString()) as T
                    GraphitiParking::class -> GraphitiParking.fromJSON(returnString.toString()) as T
                    BookableExtra::class -> BookableExtra.fromJSON(returnString.toString()) as T
                    BookingActionExecutionResponse::class -> BookingActionExecutionResponse.fromJSON(returnString.toString()) as T
                    NewPayinSourceResponse::class -> NewPayinSourceResponse.fromJSON(returnString.toString()) as T
                    GraphitiTeam::class -> GraphitiTeam.fromJSON(returnString.toString()) as T
                    AvailabilitySlotsResponse::class -> AvailabilitySlotsResponse.fromJSON(returnString.toString()) as T
                    SearchTeamsResponse::class -> SearchTeamsResponse.fromJSON(returnString.toString()) as T
                    DamageProtocol::class -> DamageProtocol.fromJSON(returnString.toString()) as T
                    ChargingStationResponse::class -> ChargingStationResponse.fromJSON(returnString.toString()) as T
                    ChargingStation::class -> ChargingStation.fromJSON(returnString.toString()) as T
                    Damage::class -> Damage.fromJSON(returnString.toString()) as T
                    // Bare GraphitiVehicleCategory and GraphitiCarFeature are parsed here. Their
                    // array forms go through the wrapper branch above instead.
                    GraphitiVehicleCategory::class -> GraphitiVehicleCategory.fromJSON(returnString.toString()) as T
                    GraphitiCarFeature::class -> GraphitiCarFeature.fromJSON(returnString.toString()) as T
                    BookingsResponse::class -> BookingsResponse.fromJSON(returnString.toString()) as T
                    Link::class -> Link.fromJSON(returnString.toString()) as T
                    GraphitiOrganization::class -> GraphitiOrganization.fromJSON(returnString.toString()) as T
                    GraphitiOrganizationTeam::class -> GraphitiOrganizationTeam.fromJSON(returnString.toString()) as T
                    else -> null
                }
            } catch (ex: IOException) {
                // Covers failures while opening or reading the asset: the trace is printed and
                // control falls through to the null return.
                ex.printStackTrace()
            }

            // Reached only after a caught IOException, because every path through the try block
            // returns.
            return null
        }

        /**
         * Builds a Team whose only set field is a FeatureSet carrying the given sharing scheme and
         * proximity flag, and stores it as Api's selected team. Other Team fields keep whatever
         * defaults Team() gives. The proximity flag defaults to false, and a null argument is
         * passed through as null.
         */
        @JvmStatic
        fun setSelectedTeamFeatures(
            context: Context,
            scheme: EnumSharingSchema,
            requiresClientProximityForRemoteUnlock: Boolean? = false
        ) {
            // also sets the features on the new Team, and apply sets the two fields on the new
            // FeatureSet, so each object is configured in one expression.
            val team = Team().also {
                it.features = FeatureSet().apply {
                    this.sharingSchema = scheme
                    this.requiresClientProximityForRemoteUnlock = requiresClientProximityForRemoteUnlock
                }
            }
            // Writes into the Api singleton, so the value persists after this call. Code that
            // reads the selected team afterwards sees this team until something else replaces it.
            Api.getInstance().setSelectedTeam(context, team)
        }

        /**
         * Reads an asset with the same loop as getModelObjectFromJsonFile but does no parsing. It
         * returns the file's lines joined without line breaks, or null when the asset cannot be
         * opened or read.
         */
        @JvmStatic
        fun getStringFromJsonFile(context: Context, jsonFileName: String): String? {
            try {
                val returnString = StringBuilder()
                val ins = context.assets.open(jsonFileName)
                val reader = BufferedReader(InputStreamReader(ins, "UTF-8"))
                var line = reader.readLine()
                while (line != null) {
                    returnString.append(line)
                    line = reader.readLine()
                }
                reader.close()

                // Returned before close is skipped only if reading throws; on success, the reader
                // and its underlying asset stream are closed by the line above.
                return returnString.toString()
            } catch (ex: IOException) {
                // A missing asset or a read failure ends here, and the function then returns null.
                ex.printStackTrace()
            }

            return null
        }
    }
}
