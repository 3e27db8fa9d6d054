/*
 * Exposes driver-license verification info as read-only LiveData that wraps it in RemoteResource.
 * The info can be seeded directly or fetched. A fetch uses the team set earlier through
 * setSelectedTeam, so that call must come first for a team id to be sent.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler_sdk.models.Team

import javax.inject.Inject

import kotlinx.coroutines.launch

class DriverLicenseVerificationInfoViewModel @Inject  constructor(private val dataRepository: DataRepository): ViewModel() {

    /**
     * Kept internal rather than private so other code in this module can write it; observers use
     * the read-only property below.
     */
    internal val driverLicenseVerificationInfoPrivate = MutableLiveData<RemoteResource<GraphitiDriverLicenseVerificationInfo>>()
    private val selectedTeamPrivate = MutableLiveData<RemoteResource<Team>>()
    val driverLicenseVerificationInfoData : LiveData<RemoteResource<GraphitiDriverLicenseVerificationInfo>>
        get() = driverLicenseVerificationInfoPrivate

    fun setInitialDriverLicenseVerificationInfo(driverLicenseVerificationInfo: GraphitiDriverLicenseVerificationInfo) {
        driverLicenseVerificationInfoPrivate.value = RemoteResource.Success(driverLicenseVerificationInfo)
    }

    fun setSelectedTeam(selectedTeam: Team) {
        selectedTeamPrivate.value = RemoteResource.Success(selectedTeam)
    }

    fun getDriverLicenseVerificationInfo() {
        viewModelScope.launch {
            // Assigning value directly is allowed because viewModelScope runs on the main
            // dispatcher; observers see Loading before any result arrives.
            driverLicenseVerificationInfoPrivate.value = RemoteResource.Loading()
            // If no team was selected, or the team has no id, null is passed as the team id.
            val flow = dataRepository.getDriverLicenseVerificationInfo(selectedTeamPrivate.value?.data?.id?.toString())
            flow.collect(DriverLicenseVerificationInfoCollector(this, this@DriverLicenseVerificationInfoViewModel))
        }
    }
}
