package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import de.torralix.fleetbutler.data.DataRepository
import javax.inject.Inject

/**
 * View model of VerificationStepsActivity. It is built by Hilt with the data repository
 * (VerificationStepsViewModel_Factory).
 */
@HiltViewModel
class VerificationStepsViewModel @Inject constructor(
    private val dataRepository: DataRepository
) : ViewModel()
