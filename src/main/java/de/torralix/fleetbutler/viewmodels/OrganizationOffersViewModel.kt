package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Loads the teams an organization offers, each with whether the user is already a member and,
 * if not, where to sign up.
 */
@HiltViewModel
class OrganizationOffersViewModel @Inject constructor(
    private val dataRepository: DataRepository
) : ViewModel() {

    private val organizationTeamsPrivate =
        MutableLiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>>()
    val organizationTeamsData: LiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>> =
        organizationTeamsPrivate

    fun getOrganizationTeams(organizationId: String) {
        viewModelScope.launch {
            // Set synchronously so observers see Loading before any result arrives.
            organizationTeamsPrivate.value = RemoteResource.Loading()
            dataRepository.getOrganizationTeams(organizationId).collect {
                organizationTeamsPrivate.postValue(it)
            }
        }
    }
}
