/*
 * Exposes favourite parking stations as LiveData. getStations() launches a load in viewModelScope
 * and forwards every resource the repository flow emits into stationsData.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class FavoritesViewModel @Inject constructor(
    private val dataRepository: DataRepository
) : ViewModel() {

    /**
     * This is mutable only here; callers see it through the read-only stationsData.
     */
    private val stationsPrivate =
        MutableLiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>>()
    val stationsData: LiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>> =
        stationsPrivate

    /**
     * Loads the favourite stations with the given ids. Loading is set at once; the result is
     * posted.
     */
    fun getStations(stationsIds: List<Int>) {
        // Each call starts a new coroutine without cancelling earlier ones, so overlapping loads
        // may interleave their results.
        viewModelScope.launch {
            // Assigning value directly is allowed because viewModelScope runs on the main
            // dispatcher.
            stationsPrivate.value = RemoteResource.Loading()
            dataRepository.getSelectedStations(stationsIds).collect {
                stationsPrivate.postValue(it)
            }
        }
    }
}
