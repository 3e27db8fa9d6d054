package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * The cleanliness report of a booking, opened from the booking and from the problem report with
 * ARGUMENT_BOOKING_ID. No call of the tree sends a cleanliness rating, so the screen only opens and
 * closes.
 */
class CleanlinessActivity : IndividualActivity() {

    companion object {
        const val ARGUMENT_BOOKING_ID = "ARGUMENT_BOOKING_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleanliness)
        setupToolbarWithHome()
        setTitle(R.string.booking_rate_cleanliness_button)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "cleanliness")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
