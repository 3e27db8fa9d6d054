package de.torralix.fleetbutler.activities

import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel

/**
 * The verification steps screen, as far as the tree gives it: a Hilt screen (nothing is injected
 * into it) with its view model, tracked as "verification_steps".
 */
@AndroidEntryPoint
class VerificationStepsActivity : Hilt_VerificationStepsActivity() {

    val viewModel: VerificationStepsViewModel by viewModels()

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_VERIFICATION_STEPS)
    }
}
