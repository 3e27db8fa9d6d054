/*
 * Wraps each remote call in a cold Flow that emits a single RemoteResource and runs upstream on
 * the injected ioDispatcher through flowOn. Most methods pass the remote result straight through.
 * A few first write a successful, non-null payload into the local store before emitting: bookings,
 * users, customers and damage protocols. getBooking reconciles the server booking with the
 * caller's copy by car state timestamp, and getDamageProtocol falls back to a locally cached
 * protocol when the remote call fails. Nothing runs until the returned flow is collected.
 */
package de.torralix.fleetbutler.data

import de.torralix.fleetbutler.data.local.LocalData
import de.torralix.fleetbutler.data.remote.RemoteData
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.data.remote.RemoteResource.Failure
import de.torralix.fleetbutler.data.remote.RemoteResource.Success
import de.torralix.fleetbutler.helper.BookingHelper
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
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * ioDispatcher is applied with flowOn to every flow built here. Remote and local calls therefore
 * run in that context, while values still reach the collector in the collector's own context.
 */
class DataRepository @Inject constructor(
    private val remoteRepository: RemoteData,
    private val localRepository: LocalData,
    private val ioDispatcher: CoroutineContext
) : DataRepositorySource {
    /**
     * Fetches the booking from the server and compares its car state timestamp with the copy
     * passed in, to decide whether the caller's copy or the server copy is emitted.
     */
    override suspend fun getBooking(
        booking: Booking
    ): Flow<RemoteResource<Booking>> = flow {
        val response = remoteRepository.getBooking(booking)
        if (response is Success) {
            val dto = response.data
            // A Success whose data is null emits nothing, so the flow completes without a value.
            if (dto != null) {
                // A finished booking has its locally stored finishing state removed, keyed by the
                // booking id, before any other reconciliation.
                if (BookingHelper.isFinished(dto.state)) {
                    localRepository.removeIsFinishingBookingState(dto.id)
                }
                val oldCarStateTimeStamp = booking.carState?.updatedAt
                val newUpdatedAt = dto.carState?.updatedAt?.timeInMillis
                // A missing server timestamp counts as 0, so any local timestamp wins. For
                // example, local 1000 ms against server 900 ms enters this branch, while server
                // 1200 ms skips it.
                if (oldCarStateTimeStamp != null && (newUpdatedAt
                        ?: 0L) < oldCarStateTimeStamp.timeInMillis
                ) {
                    /** Keep the local booking when its car state is newer and the device data is unchanged */
                    if (dto.deviceData != null && dto.deviceData == booking.deviceData) {
                        // The caller's own booking object is emitted, and the return skips both
                        // the offline update and the server response.
                        emit(Success(booking))
                        return@flow
                    }
                    // This changes the passed-in booking in place. The dto is still the value that
                    // is stored and emitted below.
                    booking.deviceData = dto.deviceData
                }
                // The server booking is persisted offline before emission, so the local copy
                // matches what the collector receives.
                localRepository.updateOfflineBooking(dto)
                emit(response)
            }
        } else {
            // Non-success results go to the collector without touching local storage.
            emit(response)
        }
    }.flowOn(ioDispatcher)

    /**
     * Pass-through: no caching, and the remote result is emitted unchanged.
     */
    override suspend fun getCar(id: Int, params: Api.ParamsForGetCarBuilder): Flow<RemoteResource<Car>> = flow {
        emit(remoteRepository.getCar(id, params))
    }.flowOn(ioDispatcher)

    override suspend fun updateBooking(
        id: Int,
        params: Api.ParamsForUpdateBookingBuilder
    ): Flow<RemoteResource<Booking>> = flow {
        emit(remoteRepository.updateBooking(id, params))
    }.flowOn(ioDispatcher)

    override suspend fun cancelBooking(
        id: Int,
        params: Api.ParamsForCancelBookingBuilder
    ): Flow<RemoteResource<Booking>> = flow {
        emit(remoteRepository.cancelBooking(id, params))
    }.flowOn(ioDispatcher)

    /**
     * The remote call is keyed by bookingId, but the local cache is read and written by carId, so
     * protocols are shared per car.
     */
    override suspend fun getDamageProtocol(
        bookingId: Int,
        carId: Int
    ): Flow<RemoteResource<DamageProtocol>> = flow {
        // On Failure, the cached protocol for the car replaces the error if one exists; otherwise
        // the Failure itself is emitted. Any other result type passes through unchanged.
        var damageProtocol = when (val result = remoteRepository.getDamageProtocol(bookingId)) {
            is Failure -> {
                localRepository.getDamageProtocol(carId) ?: result
            }
            is Success -> {
                if (result.data != null) {
                    // Only a non-null payload refreshes the cache; a null Success is still emitted
                    // as is.
                    localRepository.updateOfflineDamageProtocol(carId, result.data!!)
                }
                result
            }
            else -> result
        }
        emit(damageProtocol)
    }.flowOn(ioDispatcher)

    override suspend fun startBooking(
        id: Int,
        params: Api.ParamsForOpenCarBuilder
    ): Flow<RemoteResource<Booking>> = flow {
        emit(remoteRepository.startBooking(id, params))
    }.flowOn(ioDispatcher)

    override suspend fun getSelectedStations(stationsIds: List<Int>): Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>> =
        flow {
            emit(remoteRepository.getSelectedStations(stationsIds))
        }.flowOn(ioDispatcher)

    override suspend fun performDigitalLicenseCheck(params: Api.ParamsForPerformDigitalLicenseCheckBuilder): Flow<RemoteResource<Link>> =
        flow {
            emit(remoteRepository.performDigitalLicenseCheck(params))
        }.flowOn(ioDispatcher)

    override suspend fun getOrganizationTeams(organizationId: String): Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>> =
        flow {
            emit(remoteRepository.getOrganizationTeams(organizationId))
        }.flowOn(ioDispatcher)

    override suspend fun getDriverLicenseVerificationInfo(forTeamId: String?): Flow<RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>> =
        flow {
            emit(remoteRepository.getDriverLicenseVerificationInfo(forTeamId))
        }.flowOn(ioDispatcher)

    /**
     * This variant stores a returned user offline, so later offline reads see the latest account.
     */
    override suspend fun getUser(): Flow<RemoteResource<User>> = flow {
        val response = remoteRepository.getUser()
        if (response is Success) {
            val dto = response.data
            if (dto != null) {
                localRepository.updateOfflineUser(dto)
            }
        }
        emit(response)
    }.flowOn(ioDispatcher)

    /**
     * The team-scoped lookup does not touch the offline user.
     */
    override suspend fun getUser(forTeamId: String): Flow<RemoteResource<User>> = flow {
        emit(remoteRepository.getUser(forTeamId))
    }.flowOn(ioDispatcher)

    override suspend fun getMobilityPlans(size: Int?): Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiTeam>>> =
        flow {
            emit(remoteRepository.getMobilityPlans(size))
        }.flowOn(ioDispatcher)

    override suspend fun updateAccount(
        user: User,
        forTeamId: String?
    ): Flow<RemoteResource<User>> = flow {
        // The user returned by the server, not the one sent, is what gets stored offline.
        val response = remoteRepository.updateAccount(user, forTeamId)
        if (response is Success) {
            val dto = response.data
            if (dto != null) {
                localRepository.updateOfflineUser(dto)
            }
        }
        emit(response)
    }.flowOn(ioDispatcher)

    override suspend fun updateCustomer(customer: Customer): Flow<RemoteResource<Customer>> =
        flow {
            val response = remoteRepository.updateCustomer(customer)
            if (response is Success) {
                val dto = response.data
                if (dto != null) {
                    // Only the customer part of the stored offline user is updated, rather than
                    // the whole user.
                    localRepository.updateCustomerOnOfflineUser(dto)
                }
            }
            emit(response)
        }.flowOn(ioDispatcher)

    override suspend fun getTeam(teamId: String): Flow<RemoteResource<Team>> = flow {
        emit(remoteRepository.getTeam(teamId))
    }.flowOn(ioDispatcher)

    override suspend fun getTeams(): Flow<RemoteResource<TeamsResponse>> = flow {
        emit(remoteRepository.getTeams())
    }.flowOn(ioDispatcher)

    /**
     * A null forTeamId is passed unchanged to the remote layer.
     */
    override suspend fun getTeams(forTeamId: String?): Flow<RemoteResource<TeamsResponse>> = flow {
        emit(remoteRepository.getTeams(forTeamId))
    }.flowOn(ioDispatcher)

    /**
     * Pass-through like the other lookups; the legal documents are not cached.
     */
    override suspend fun getLegalDocs(teamId: Int?): Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiLegalDoc>>> =
        flow {
            emit(remoteRepository.getLegalDocs(teamId))
        }.flowOn(ioDispatcher)
}
