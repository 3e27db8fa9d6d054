/*
 * Collects the account-update flow. Each emission is copied into the user LiveData. A failure that
 * carries a remote error becomes a general loading-error event. Any returned user rebuilds the
 * rows together with the team already held.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler_sdk.models.User

import kotlinx.coroutines.flow.FlowCollector

internal open class UpdatedUserCollector(private val viewModel: TeamSpecificProfileViewModel): FlowCollector<RemoteResource<User>>{
    override suspend fun emit(value: RemoteResource<User>) {
        viewModel.userPrivate.postValue(value)
        (value as? RemoteResource.Failure)?.remoteError?.let {
            viewModel.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(value.data, it)))
            return
        }
        // No team is passed, so the rows change only if the view model already holds team data.
        value.data?.let { viewModel.updateInternalUser(user = it) }
    }
}
