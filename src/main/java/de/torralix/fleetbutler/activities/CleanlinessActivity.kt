/*
 * Sends one booking's cleanliness rating: onCreate wires the send button to rateCleanliness, which
 * shows the global progress, posts the rating through the Api singleton and, on success, shows a
 * dialog that closes the screen when dismissed.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EmptyHash

/**
 * The cleanliness report of a booking, opened from the booking and from the problem report with
 * ARGUMENT_BOOKING_ID. The send button sends the chosen rating (1 to 5, or 0 when none was
 * chosen, which the backend refuses with its message).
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
        findViewById<View>(R.id.send).setOnClickListener { rateCleanliness() }
    }

    private fun rateCleanliness() {
        showGlobalProgress()
        // RatingBar.rating is a float; toInt() drops any fraction, so 3.5 stars is sent as 3.
        val params = Api.ParamsForRateCleanlinessBuilder()
            .setRating(findViewById<RatingBar>(R.id.rating).rating.toInt())
        // Without ARGUMENT_BOOKING_ID the booking id sent is 0.
        Api.getInstance().rateCleanliness(this, intent.getIntExtra(ARGUMENT_BOOKING_ID, 0), params, object : BasicCallback<EmptyHash>(this) {
            override fun success(data: EmptyHash?) {
                // The screen closes only from the dialog's callback, so the user sees the
                // confirmation first.
                AcknowledgementHelper.showSuccessDialog(this@CleanlinessActivity, getString(R.string.problem_report_sent_text)) { overridePendingTransitionAndFinish() }
            }

            // Hides the progress that rateCleanliness showed before the request.
            override fun finished() {
                dismissGlobalProgress()
            }
        })
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "cleanliness")
    }

    /**
     * Closes with the exit animation instead of the default up navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
