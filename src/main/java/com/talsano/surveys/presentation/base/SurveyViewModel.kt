package com.talsano.surveys.presentation.base

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * Keeps each point's UI state (input, selection) while the survey shows, so a point shows it again
 * when the user comes back to it.
 */
class SurveyViewModel : ViewModel() {
    private val pointStates = HashMap<Long, Bundle>()

    fun restorePointState(pointId: Long): Bundle? = pointStates[pointId]

    fun savePointState(pointId: Long, state: Bundle) {
        pointStates[pointId] = state
    }
}
