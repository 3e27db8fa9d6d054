/*
 * Runs two independent remote loads: the mobility plan list, delivered as GraphitiTeam entries,
 * and a single SDK Team looked up by id. Each getter first sets Loading synchronously and then
 * forwards every RemoteResource that the repository's flow emits. The two streams share no state,
 * so the getters can be called in any order.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.DataRepositorySource
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler_sdk.models.Team
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MyMobilityPlansViewModel @Inject constructor(
    private val dataRepository: DataRepository
) : ViewModel() {

    private val mobilityPlansPrivate =
        MutableLiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiTeam>>>()
    val mobilityPlansData: LiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiTeam>>> =
        mobilityPlansPrivate

    private val selectedTeamPrivate = MutableLiveData<RemoteResource<Team>>()
    val selectedTeamData: LiveData<RemoteResource<Team>> = selectedTeamPrivate

    fun getMobilityPlans() {
        viewModelScope.launch {
            mobilityPlansPrivate.value = RemoteResource.Loading()
            (dataRepository as DataRepositorySource).getMobilityPlans().collect {
                mobilityPlansPrivate.postValue(it)
            }
        }
    }

    /**
     * Each call starts its own collector, and all collectors post to the same LiveData. If two ids
     * are requested in turn, whichever flow emits last decides what selectedTeamData holds.
     */
    fun getTeam(teamId: String) {
        viewModelScope.launch {
            selectedTeamPrivate.value = RemoteResource.Loading()
            dataRepository.getTeam(teamId).collect {
                selectedTeamPrivate.postValue(it)
            }
        }
    }

}
