/*
 * Collects the flow of one suggested team. Each emission is copied into the view model's team
 * LiveData. A failure that carries a remote error becomes a general loading-error event and
 * nothing more happens. Any loaded team is stored, and the user is then fetched again for the same
 * team id.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler_sdk.models.Team

import kotlinx.coroutines.flow.FlowCollector

internal open class SuggestedTeamCollector(private val viewModel: TeamSpecificProfileViewModel, private val teamId: String): FlowCollector<RemoteResource<Team>>{
    override suspend fun emit(value: RemoteResource<Team>) {
        viewModel.teamPrivate.postValue(value)
        (value as? RemoteResource.Failure)?.remoteError?.let {
            viewModel.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(value.data, it)))
            return
        }
        value.data?.let {
            viewModel.updateInternalTeam(team = it)
            viewModel.getUser(teamId)
        }
    }
}
