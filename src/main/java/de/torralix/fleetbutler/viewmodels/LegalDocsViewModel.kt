/*
 * Loads the legal documents for an optional team from the repository and exposes each emitted
 * RemoteResource as read-only LiveData. Before an emission is published, a locally built open
 * source licenses entry is appended to its document list when that list is present. A call to
 * getLegalDocs starts a load, and observers see Loading first, then the repository's results.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.ResourceProvider
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiLegalDoc
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class LegalDocsViewModel @Inject constructor(
    private val dataRepository: DataRepository,
    private val resourceProvider: ResourceProvider
) : ViewModel() {

    private val legalDocsPrivate =
        MutableLiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiLegalDoc>>>()
    val legalDocsData: LiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiLegalDoc>>> =
        legalDocsPrivate

    /**
     * Each call launches a new collector in viewModelScope. Collectors from earlier calls keep
     * running until the scope is cleared, and all of them post to the same LiveData.
     */
    fun getLegalDocs(teamId: Int? = null) {
        viewModelScope.launch {
            // Assigning value sets Loading at once on the scope's main dispatcher. The later
            // postValue calls are queued instead, so several emissions posted before the main
            // thread runs collapse into the last one.
            legalDocsPrivate.value = RemoteResource.Loading()
            dataRepository.getLegalDocs(teamId = teamId).collect {
                // Local entry for the open source licenses, appended to the remote documents
                val openSourceLicenses = GraphitiLegalDoc().also { legalDoc ->
                    legalDoc.title = resourceProvider.getString(R.string.help_open_source_licenses)
                    // The kind is the enum constant's name, "OPEN_SOURCE_LICENSES".
                    legalDoc.kind = EnumCustomLegalDocKind.OPEN_SOURCE_LICENSES.toString()
                }
                // The entry is appended only when both the payload and its list are non-null, so
                // Loading and error emissions pass through unchanged. A fresh entry is built for
                // every emission.
                it.data?.data?.add(openSourceLicenses)
                legalDocsPrivate.postValue(it)
            }
        }
    }

    enum class EnumCustomLegalDocKind {
        OPEN_SOURCE_LICENSES
    }
}
