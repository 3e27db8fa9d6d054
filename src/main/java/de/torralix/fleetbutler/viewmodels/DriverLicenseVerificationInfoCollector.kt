/*
 * Acts as the flow collector for DriverLicenseVerificationInfoViewModel, rebuilding each emitted
 * resource around its inner payload and pushing it into the view model's LiveData.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.RemoteErrorWrapper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Posts each emission with the Graphiti wrapper removed, keeping its state (loading, success or
 * failure with its error).
 */
internal class DriverLicenseVerificationInfoCollector(private val scope: CoroutineScope, private val viewModel: DriverLicenseVerificationInfoViewModel): FlowCollector<RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>> {

    override suspend fun emit(value: RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>) {
        // This is null when the resource has no response or the response has no data, and that
        // null is still posted.
        val info = value.data?.data
        // postValue allows emission off the main thread. A failure without its error gets an empty
        // RemoteErrorWrapper, and any other state becomes Loading.
        viewModel.driverLicenseVerificationInfoPrivate.postValue(
            when (value) {
                is RemoteResource.Success -> RemoteResource.Success(info)
                is RemoteResource.Failure -> RemoteResource.Failure(info, value.remoteError ?: RemoteErrorWrapper(null, null))
                else -> RemoteResource.Loading(info)
            }
        )
    }
}
