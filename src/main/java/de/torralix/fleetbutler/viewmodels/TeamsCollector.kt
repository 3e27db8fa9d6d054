/*
 * Collects the team-list flow. Each emission is copied into the teams LiveData, and a failure with
 * a remote error becomes a general loading-error event. Otherwise the suggested team is compared
 * against the globally selected team from Api.instance and against the team this view model
 * currently shows. From that comparison it decides which team-change event to post, if any.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.events.TeamSpecificProfileRowsEvent
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.TeamsResponse

import kotlinx.coroutines.flow.FlowCollector

internal open class TeamsCollector(private val viewModel: TeamSpecificProfileViewModel): FlowCollector<RemoteResource<TeamsResponse>>{
    override suspend fun emit(value: RemoteResource<TeamsResponse>) {
        viewModel.teamsPrivate.postValue(value)

        (value as? RemoteResource.Failure)?.remoteError?.let {
            viewModel.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(value.data, it)))
            return
        }

        // Stops without an event when the response has no suggested team or the suggested team has
        // no id.
        val suggestedTeam = value.data?.suggestedTeam ?: return
        val suggestedTeamId = suggestedTeam.id ?: return
        val selectedTeamId = Api.instance.selectedTeam?.id
        val previousTeamId = viewModel.teamPrivate.value?.data?.id
        // For example, if the suggestion is 7, the global selection is 3 and the shown team is 3,
        // the global selection is changed. If the shown team is 5, only the current selection is
        // changed. If the suggestion is 3, nothing is posted. When the global id and the shown id
        // are both null, they count as equal.
        if(suggestedTeamId != selectedTeamId){
            if(previousTeamId == selectedTeamId){
                viewModel.eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ChangeGlobalSelectedTeam(suggestedTeam)))
            }else {
                viewModel.eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ChangeCurrentSelectedTeam(suggestedTeam)))
            }
        }
    }
}
