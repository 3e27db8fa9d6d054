/*
 * Publishes a caller-supplied list of organizations as read-only LiveData, and
 * getInitialOrganizations replaces it whole.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import de.torralix.fleetbutler.models.GraphitiOrganization
import javax.inject.Inject

/**
 * Holds the organizations the screen was opened with. Nothing is loaded from the backend.
 */
@HiltViewModel
class MyOrganizationsViewModel @Inject constructor() : ViewModel() {

    private val organizationsListPrivate = MutableLiveData<List<GraphitiOrganization>>()
    val organizationsListData: LiveData<List<GraphitiOrganization>> = organizationsListPrivate

    fun getInitialOrganizations(organizations: List<GraphitiOrganization>) {
        // LiveData.setValue must run on the main thread; each call, even with an empty list,
        // replaces what observers see.
        organizationsListPrivate.value = organizations
    }
}
