/*
 * Shows a modal with a fixed title that hosts CarpoolJoinRequestFragment in container_frame. It
 * forwards the carpool id and pickup place it got from the intent extras.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.CarpoolJoinRequestFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

class CarpoolJoinRequestActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val modalTitle = getString(R.string.carpool_join_request_title)
        setModalTitle(modalTitle)

        // Both values are null when the caller leaves out the extra, and they reach the fragment
        // unchecked.
        val joinCarpoolId = intent.getStringExtra(ARGUMENT_CARPOOL_ID)
        val pickupLocation = intent.getParcelableExtra<Place>(ARGUMENT_PICKUP_LOCATION)
        val fragment = CarpoolJoinRequestFragment.newInstance(joinCarpoolId, pickupLocation)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_frame, fragment)
            .commit()
    }

    override fun setScreenName() {
        // Logs the screen under the name carpool_join_request for analytics.
        AnalyticsHelper.trackCustomScreen(this, "carpool_join_request")
    }

    companion object {
        const val ARGUMENT_CARPOOL_ID = "ARGUMENT_CARPOOL_ID"
        const val ARGUMENT_PICKUP_LOCATION = "ARGUMENT_PICKUP_LOCATION"
    }
}
