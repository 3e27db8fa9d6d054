/*
 * Shows a modal titled for submitting a problem, puts the problem text layout into its container
 * frame and wires the header's secondary button to submitProblem. submitProblem shows the global
 * progress, builds the parameters from the intent's scope and the typed text, and sends them for
 * the booking id. On success an acknowledgement dialog appears, and the activity finishes only
 * when that dialog calls back; finished() removes the progress.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EmptyHash

/**
 * The report of another problem, opened from the problem report with ARGUMENT_SCOPE
 * "problem_report" and ARGUMENT_BOOKING_ID. The header's send button sends the text with the
 * scope; the backend refuses an empty text with its message.
 */
class SubmitProblemActivity : RoundEdgeModalActivity() {

    companion object {
        const val ARGUMENT_SCOPE = "ARGUMENT_SCOPE"
        const val ARGUMENT_BOOKING_ID = "ARGUMENT_BOOKING_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModalTitle(getString(R.string.booking_submit_problem_button))
        layoutInflater.inflate(R.layout.layout_submit_problem, findViewById<FrameLayout>(R.id.container_frame), true)
        // The secondary button is the only path to submitProblem, so every tap sends a new
        // request.
        setSecondaryButton(getString(R.string.problem_report_send_button)) { submitProblem() }
    }

    private fun submitProblem() {
        showGlobalProgress()
        // The text is read at tap time; without ARGUMENT_SCOPE the scope passed is null.
        val params = Api.ParamsForSubmitProblemBuilder()
            .setScope(intent.getStringExtra(ARGUMENT_SCOPE))
            .setText(findViewById<EditText>(R.id.problem_text).text.toString())
        // A missing ARGUMENT_BOOKING_ID gives 0 here, which is sent as the booking id.
        Api.getInstance().submitProblem(this, intent.getIntExtra(ARGUMENT_BOOKING_ID, 0), params, object : BasicCallback<EmptyHash>(this) {
            override fun success(data: EmptyHash?) {
                // The screen stays open behind the dialog and closes in its callback.
                AcknowledgementHelper.showSuccessDialog(this@SubmitProblemActivity, getString(R.string.problem_report_sent_text)) { finishActivity() }
            }

            override fun finished() {
                // Removes the progress that submitProblem showed; success does not remove it
                // itself.
                dismissGlobalProgress()
            }
        })
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "submit_problem")
    }
}
