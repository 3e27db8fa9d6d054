/*
 * Declares the suspending data-access contract for bookings, cars, damage protocols, teams, users,
 * customers and licence checks. Every operation returns a Flow of RemoteResource, so callers
 * collect the flow to learn the outcome instead of receiving a value directly. Results are either
 * SDK models or Graphiti response wrappers: single-object or array. Several calls take an Api
 * parameter builder, so request options are assembled by the caller and passed through unchanged.
 */
package de.torralix.fleetbutler.data

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiLegalDoc
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Customer
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.Link
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.TeamsResponse
import de.torralix.fleetbutler_sdk.models.User
import kotlinx.coroutines.flow.Flow

interface DataRepositorySource {

    suspend fun cancelBooking(
            id: Int,
            params: Api.ParamsForCancelBookingBuilder
        ): Flow<RemoteResource<Booking>>

    /**
     * Takes the whole Booking rather than an id, so an implementation can read whatever fields it
     * needs from the caller's copy.
     */
    suspend fun getBooking(booking: Booking): Flow<RemoteResource<Booking>>

    suspend fun getCar(
            id: Int,
            params: Api.ParamsForGetCarBuilder
        ): Flow<RemoteResource<Car>>

    suspend fun getDamageProtocol(
            bookingId: Int,
            carId: Int
        ): Flow<RemoteResource<DamageProtocol>>

    /**
     * A null forTeamId is the default, so callers may omit the team.
     */
    suspend fun getDriverLicenseVerificationInfo(
            forTeamId: String? = null
        ): Flow<RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>>

    suspend fun getLegalDocs(teamId: Int? = null):
        Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiLegalDoc>>>

    suspend fun getMobilityPlans(size: Int? = null):
        Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiTeam>>>

    suspend fun getOrganizationTeams(organizationId: String):
        Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>>

    suspend fun getSelectedStations(
            stationsIds: List<Int>
        ): Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>>

    suspend fun getTeam(teamId: String): Flow<RemoteResource<Team>>

    /**
     * Both getTeams overloads coexist; a call with no argument resolves to the zero-parameter
     * overload, because Kotlin prefers a candidate that needs no default values.
     */
    suspend fun getTeams(
            forTeamId: String? = null
        ): Flow<RemoteResource<TeamsResponse>>

    suspend fun getTeams(): Flow<RemoteResource<TeamsResponse>>

    /**
     * Unlike getTeams, this team-scoped overload requires a non-null team id; the zero-argument
     * overload below covers the call without one.
     */
    suspend fun getUser(forTeamId: String): Flow<RemoteResource<User>>

    suspend fun getUser(): Flow<RemoteResource<User>>

    suspend fun performDigitalLicenseCheck(
       params: Api.ParamsForPerformDigitalLicenseCheckBuilder
    ): Flow<RemoteResource<Link>>

    suspend fun startBooking(
        id: Int,
        params: Api.ParamsForOpenCarBuilder
    ): Flow<RemoteResource<Booking>>

    /**
     * The team id is optional here, defaulting to null, while the User carries the edited data.
     */
    suspend fun updateAccount(
        user: User,
        forTeamId: String? = null
    ): Flow<RemoteResource<User>>

    suspend fun updateBooking(
        id: Int,
        params: Api.ParamsForUpdateBookingBuilder
    ): Flow<RemoteResource<Booking>>

    suspend fun updateCustomer(
        customer: Customer
    ): Flow<RemoteResource<Customer>>
}
