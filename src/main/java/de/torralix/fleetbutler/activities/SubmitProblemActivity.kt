package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * The report of another problem, opened from the booking (ARGUMENT_SCOPE "booking") and from the
 * problem report ("problem_report") with ARGUMENT_BOOKING_ID. No call of the tree sends a problem
 * report, so the modal only opens and closes.
 */
class SubmitProblemActivity : RoundEdgeModalActivity() {

    companion object {
        const val ARGUMENT_SCOPE = "ARGUMENT_SCOPE"
        const val ARGUMENT_BOOKING_ID = "ARGUMENT_BOOKING_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModalTitle(getString(R.string.booking_submit_problem_button))
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "submit_problem")
    }
}
