/*
 * Turns callback-based calls on the shared Api singleton into suspend functions that return a
 * RemoteResource. Each method builds its request parameters, then inside suspendCoroutine passes a
 * new ContinuationAdapter holding the continuation as the callback. The caller stays suspended
 * until that adapter resumes it. Named Api methods handle bookings, cars, accounts, customers and
 * teams, while list and detail queries go through Api.GraphitiApi with a path-segment list and an
 * exported ParamsForGraphitiCallBuilder. Methods that take a forTeamId issue the call inside the
 * block given to Api.forTeam when the id is non-null, and call directly otherwise.
 */
package de.torralix.fleetbutler.data.remote

import android.content.Context
import android.text.TextUtils
import de.torralix.fleetbutler.data.ContinuationAdapter
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiLegalDoc
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Customer
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.EnumNewsletterSubscriptionState
import de.torralix.fleetbutler_sdk.models.Link
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.TeamsResponse
import de.torralix.fleetbutler_sdk.models.User
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Keeps only the injected Context, which is the first argument of every Api call. It holds no
 * other state between calls, so nothing is cached here.
 */
class RemoteData @Inject constructor(val context: Context) : RemoteDataSource {

    override suspend fun getBooking(booking: Booking): RemoteResource<Booking> {
        val bookingId = booking.id
        // The id is read once into a local so that the null check and the later use see the same
        // value. A booking without an id returns a Failure without any Api call.
        return if (bookingId != null) {
            // The adapter receives both the continuation and the booking that was passed in,
            // unlike the other methods here, which pass only the continuation.
            suspendCoroutine { cont ->
                Api.getInstance().getBooking(
                    context,
                    bookingId,
                    ContinuationAdapter(cont, booking)
                )
            }
        } else {
            // The failure has null data and an error wrapper whose two fields are both null, so it
            // carries no error details.
            RemoteResource.Failure(null, RemoteErrorWrapper(null, null))
        }
    }

    override suspend fun updateBooking(
        id: Int,
        params: Api.ParamsForUpdateBookingBuilder
    ): RemoteResource<Booking> {
        // The caller's builder is forwarded unchanged, so the Api receives exactly the fields the
        // caller set on it.
        return suspendCoroutine { cont ->
            Api.getInstance().updateBooking(
                context,
                id,
                params,
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun performDigitalLicenseCheck(params: Api.ParamsForPerformDigitalLicenseCheckBuilder): RemoteResource<Link> {
        return suspendCoroutine { cont ->
            Api.getInstance().performDigitalLicenseCheck(
                context,
                params,
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun getUser(forTeamId: String?): RemoteResource<User> {
        return suspendCoroutine { cont ->
            val api = Api.getInstance()
            // With a team id, the account request is issued only from inside the forTeam block. If
            // that block never runs, the continuation is never resumed and this call stays
            // suspended.
            if (forTeamId != null) {
                api.forTeam(forTeamId) {
                    api.getAccount(
                        context,
                        ContinuationAdapter(cont)
                    )
                }
            } else {
                api.getAccount(
                    context,
                    ContinuationAdapter(cont)
                )
            }
        }
    }

    override suspend fun updateAccount(
        user: User,
        forTeamId: String?
    ): RemoteResource<User> {
        return suspendCoroutine { cont ->
            val params = Api.ParamsForUpdateAccountBuilder().apply {
                setEmail(user.email)
                setFirstName(user.firstName)
                setLastName(user.lastName)
                setMobileNumber(user.mobileNumber)
                // TextUtils.isEmpty is true for both null and "", so an empty license number is
                // sent as null. This writes back into the caller's User: a licenseNumber of "" is
                // null on that object after this call.
                if (TextUtils.isEmpty(user.licenseNumber)) {
                    user.licenseNumber = null
                }
                setLicenseNumber(user.licenseNumber)
                // The newsletter flag is set only when a state is present. UNSUBSCRIBED sends
                // false, every other state sends true, and a null state leaves the builder field
                // untouched.
                user.newsletterSubscriptionState?.let {
                    setRequestOrKeepNewsletterSubscription(it != EnumNewsletterSubscriptionState.UNSUBSCRIBED)
                }
            }
            // The params are built before the branch, so the team-scoped path and the direct path
            // send the same request.
            val api = Api.getInstance()
            if (forTeamId != null) {
                api.forTeam(forTeamId) {
                    api.updateAccount(
                        context,
                        params,
                        ContinuationAdapter(cont)
                    )
                }
            } else {
                api.updateAccount(
                    context,
                    params,
                    ContinuationAdapter(cont)
                )
            }
        }
    }

    override suspend fun updateCustomer(customer: Customer): RemoteResource<Customer> {
        // Email, street, house number, postal code, town, birthday and country must all be
        // non-null. Region, address addition and tax id are passed even when null.
        return suspendCoroutine { cont ->
            if (customer.email == null
                || customer.streetWithoutHouseNumber == null
                || customer.houseNumber == null
                || customer.postalCode == null
                || customer.townWithoutPostalCode == null
                || customer.birthday == null
                || customer.country == null
            ) {
                // Resuming here and returning from the lambda keeps the Api from being called, so
                // the continuation is resumed once. A second resume on the same continuation would
                // throw IllegalStateException.
                cont.resume(RemoteResource.Failure(null, RemoteErrorWrapper(null, null)))
                return@suspendCoroutine
            }

            val params = Api.ParamsForUpdateCustomerBuilder().apply {
                // These !! assertions rely on the null check above, which has already returned if
                // any of these fields was null.
                setEmail(customer.email!!)
                setStreet(customer.streetWithoutHouseNumber!!)
                setHouseNumber(customer.houseNumber!!)
                setPostalCode(customer.postalCode!!)
                setTown(customer.townWithoutPostalCode!!)
                setRegion(customer.region) // optional
                setCountry(customer.country!!)
                setAddressAddition(customer.addressAddition) // optional
                setTaxId(customer.taxId) // optional
                setBirthday(customer.birthday!!)
            }
            Api.getInstance().updateCustomer(
                context,
                params,
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun getCar(
        id: Int,
        params: Api.ParamsForGetCarBuilder
    ): RemoteResource<Car> {
        return suspendCoroutine { cont ->
            Api.getInstance().getCar(
                context,
                id,
                params,
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun startBooking(
        id: Int,
        params: Api.ParamsForOpenCarBuilder
    ): RemoteResource<Booking> {
        // Starting a booking maps to the Api's openCar call with the booking id, and the result is
        // typed as RemoteResource<Booking>.
        return suspendCoroutine { cont ->
            Api.getInstance().openCar(
                context,
                id,
                params,
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun cancelBooking(
        id: Int,
        params: Api.ParamsForCancelBookingBuilder
    ): RemoteResource<Booking> {
        return suspendCoroutine { cont ->
            Api.getInstance().cancelBooking(
                context,
                id,
                params,
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun getDamageProtocol(id: Int): RemoteResource<DamageProtocol> {
        return suspendCoroutine { cont ->
            Api.getInstance().getDamageProtocol(
                context,
                id,
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun getTeam(teamId: String): RemoteResource<Team> {
        return suspendCoroutine { cont ->
            Api.getInstance().getTeam(
                context,
                teamId,
                ContinuationAdapter(cont)
            )
        }
    }

    /**
     * Never team-scoped. This sends the same call as getTeams(null) below, which takes its else
     * branch.
     */
    override suspend fun getTeams(): RemoteResource<TeamsResponse> {
        return suspendCoroutine { cont ->
            Api.getInstance().getTeams(
                context,
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun getTeams(forTeamId: String?): RemoteResource<TeamsResponse> {
        return suspendCoroutine { cont ->
            val api = Api.getInstance()
            // The same forTeam pattern as getUser: without a team id this is a plain getTeams
            // call.
            if (forTeamId != null) {
                api.forTeam(forTeamId) {
                    api.getTeams(
                        context,
                        ContinuationAdapter(cont)
                    )
                }
            } else {
                api.getTeams(
                    context,
                    ContinuationAdapter(cont)
                )
            }
        }
    }

    override suspend fun getSelectedStations(stationsIds: List<Int>): RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>> {
        return suspendCoroutine { cont ->

            val params = ParamsForGraphitiCallBuilder()
                .apply {
                    // fields
                    setFields(
                        "parkings", listOf(
                            "id",
                            "name",
                            "town",
                            "zipcode",
                            "street",
                            "street_number",
                            "radius",
                            "polygon",
                            "navigational_position",
                            "center",
                            "area_kind",
                            "pickup_description",
                            "return_description",
                            "capacity_max",
                            "capacity_currently_free",
                            "image"
                        )
                    )

                    // include
                    setInclude(listOf("current_cars"))
                    // For the included current_cars, only the id field of the cars type is
                    // requested.
                    setFields("cars", listOf("id"))

                    // filter
                    setFilter("id", null, value = stationsIds)
                    // The filters restrict results to the given station ids and to cars.available
                    // = true. The second setFilter argument is null in both calls.
                    setFilter("cars.available", null, value = true)

                    // pagination
                    setPage("size", "1000")
                }
            // The expected result type is the classType of an array wrapper around
            // GraphitiParking, and the path is the single segment parkings. Page size is sent as
            // the string "1000", and only this one request is made, so no later pages are fetched.
            Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiParking>>().getGraphitiCallResults(
                context,
                GraphitiGenericArrayResponse<GraphitiParking>(GraphitiParking::class.java).classType,
                listOf("parkings"),
                params.export(),
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun getMobilityPlans(size: Int?): RemoteResource<GraphitiGenericArrayResponse<GraphitiTeam>> {
        return suspendCoroutine { cont ->
            val params = ParamsForGraphitiCallBuilder().apply {
                setFields("teams", listOf("id", "name", "image"))
                // Sorts by the name field, with the second setSort argument fixed to false.
                setSort("name", false)
                // A null size falls back to "1000". For example, size 20 sends "20".
                setPage("size", size?.toString() ?: "1000")
            }
            Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiTeam>>().getGraphitiCallResults(
                context,
                GraphitiGenericArrayResponse<GraphitiTeam>(GraphitiTeam::class.java).classType,
                listOf("teams"),
                params.export(),
                ContinuationAdapter(cont)
            )
        }
    }

    override suspend fun getOrganizationTeams(organizationId: String): RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>> {
        return suspendCoroutine { cont ->
            val params = ParamsForGraphitiCallBuilder().apply {
                // include
                setInclude(listOf("organization", "team"))

                // extra fields
                setExtraFields(
                    "organization_teams",
                    listOf(
                        "current_user_is_team_member",
                        "current_user_signup_url"
                    )
                )

                // filter
                setFilter("organization_id", null, value = organizationId)

                // pagination
                setPage("size", "1000")
            }
            // This overload takes an extra "current_user" argument ahead of the result type,
            // unlike the other Graphiti calls in this class. It also requests the two extra fields
            // on organization_teams and filters by the given organization id.
            Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>()
                .getGraphitiCallResults(
                    context,
                    "current_user",
                    GraphitiGenericArrayResponse<GraphitiOrganizationTeam>(
                        GraphitiOrganizationTeam::class.java
                    ).classType,
                    listOf("organization_teams"),
                    params.export(),
                    ContinuationAdapter(cont)
                )
        }
    }

    override suspend fun getLegalDocs(teamId: Int?): RemoteResource<GraphitiGenericArrayResponse<GraphitiLegalDoc>> {
        return suspendCoroutine { cont ->
            val segments = mutableListOf("terms_and_conditions")
            // The path is built as segments. For example, teamId 7 gives
            // terms_and_conditions/team/7/legal_documents, and null gives
            // terms_and_conditions/app/<fixed app string>/legal_documents.
            if (teamId != null) {
                segments.addAll(listOf("team", teamId.toString()))
            } else {
                segments.addAll(listOf("app", "com.mobilityinternational.classic.client103"))
            }
            // legal_documents is appended after either branch, so it is always the last segment.
            segments.add("legal_documents")
            val params = ParamsForGraphitiCallBuilder().apply {
                // pagination
                setPage("size", "1000")
            }
            Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiLegalDoc>>()
                .getGraphitiCallResults(
                    context,
                    GraphitiGenericArrayResponse<GraphitiLegalDoc>(
                        GraphitiLegalDoc::class.java
                    ).classType,
                    segments,
                    params.export(),
                    ContinuationAdapter(cont)
                )
        }
    }

    override suspend fun getDriverLicenseVerificationInfo(forTeamId: String?): RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>> {
        return suspendCoroutine { cont ->
            val params = ParamsForGraphitiCallBuilder()
            // The params builder is left untouched, so export() yields whatever an empty builder
            // produces and no fields, filters or pages are set.
            val api =
                Api.GraphitiApi<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>()
            // The result type is the single-object GraphitiGenericResponse rather than the array
            // wrapper used by the other Graphiti calls here.
            val path = mutableListOf("driver_license_verifications", "info")
            if (forTeamId != null) {
                // forTeam is reached through Api.getInstance(), while the request itself goes
                // through the separate GraphitiApi object created above. Both branches send the
                // same type, path and params.
                Api.getInstance().forTeam(forTeamId) {
                    api.getGraphitiCallResults(
                        context,
                        GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>(
                            GraphitiDriverLicenseVerificationInfo::class.java
                        ).classType,
                        path,
                        params.export(),
                        ContinuationAdapter(cont)
                    )
                }
            } else {
                api.getGraphitiCallResults(
                    context,
                    GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>(
                        GraphitiDriverLicenseVerificationInfo::class.java
                    ).classType,
                    path,
                    params.export(),
                    ContinuationAdapter(cont)
                )
            }
        }
    }
}
