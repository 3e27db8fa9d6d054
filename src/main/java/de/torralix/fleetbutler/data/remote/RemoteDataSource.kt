/*
 * Declares the suspending server calls for users, teams, cars, bookings, damage protocols, legal
 * documents, stations and mobility plans, wrapping each result in RemoteResource. Some calls
 * return SDK models directly, and others return Graphiti wrappers that hold a single item or an
 * array. Calling getTeams() with no arguments binds to the no-argument overload, because Kotlin
 * prefers a candidate that needs no default values; getTeams(null) reaches the other one.
 */
package de.torralix.fleetbutler.data.remote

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

interface RemoteDataSource {
    /**
     * Returns the current user
     */
    suspend fun getUser(forTeamId: String? = null): RemoteResource<User>

    /**
     * Updates the given account
     */
    suspend fun updateAccount(
        user: User,
        forTeamId: String? = null,
    ): RemoteResource<User>

    /**
     * Returns a list of Teams of the currently logged user
     */
    suspend fun getTeams(forTeamId: String? = null): RemoteResource<TeamsResponse>

    /**
     * Returns a list of Teams of the currently logged user
     */
    suspend fun getTeams(): RemoteResource<TeamsResponse>

    /**
     * Loads a specific Team by its id
     */
    suspend fun getTeam(
        teamId: String,
    ): RemoteResource<Team>

    /**
     * Method for updating a user profile
     */
    suspend fun updateCustomer(
        customer: Customer,
    ): RemoteResource<Customer>

    /**
     * Method for getting the current DriverLicense verification info
     */
    suspend fun getDriverLicenseVerificationInfo(
        forTeamId: String? = null,
    ): RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>

    /**
     * Performs a digital license check
     */
    suspend fun performDigitalLicenseCheck(
        params: Api.ParamsForPerformDigitalLicenseCheckBuilder,
    ): RemoteResource<Link>

    /**
     * Lists the teams that belong to the given organization.
     */
    suspend fun getOrganizationTeams(
        organizationId: String,
    ): RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>

    /**
     * Fetches one car by id, with request options built by Api.ParamsForGetCarBuilder.
     */
    suspend fun getCar(
        id: Int,
        params: Api.ParamsForGetCarBuilder,
    ): RemoteResource<Car>

    /**
     * Remote counterpart of LocalDataSource.getDamageProtocol, which returns a stored copy as
     * Success, or null.
     */
    suspend fun getDamageProtocol(
        id: Int,
    ): RemoteResource<DamageProtocol>

    /**
     * Returns the Booking produced by starting a booking for id with the given open-car params.
     */
    suspend fun startBooking(
        id: Int,
        params: Api.ParamsForOpenCarBuilder
    ): RemoteResource<Booking>

    /**
     * Takes a whole Booking rather than an id and returns the server's copy of it.
     */
    suspend fun getBooking(
        booking: Booking
    ): RemoteResource<Booking>

    /**
     * Sends the changes held by the SDK builder for booking id.
     */
    suspend fun updateBooking(
        id: Int,
        params: Api.ParamsForUpdateBookingBuilder,
    ): RemoteResource<Booking>

    /**
     * Cancels booking id using the SDK cancel builder.
     */
    suspend fun cancelBooking(
        id: Int,
        params: Api.ParamsForCancelBookingBuilder,
    ): RemoteResource<Booking>

    /**
     * teamId defaults to null, leaving the team unspecified.
     */
    suspend fun getLegalDocs(
        teamId: Int? = null,
    ): RemoteResource<GraphitiGenericArrayResponse<GraphitiLegalDoc>>

    /**
     * Loads only the parking stations whose ids are listed.
     */
    suspend fun getSelectedStations(
        stationsIds: List<Int>
    ): RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>

    /**
     * Mobility plans come back as GraphitiTeam entries, and size is optional.
     */
    suspend fun getMobilityPlans(
        size: Int? = null
    ): RemoteResource<GraphitiGenericArrayResponse<GraphitiTeam>>
}
