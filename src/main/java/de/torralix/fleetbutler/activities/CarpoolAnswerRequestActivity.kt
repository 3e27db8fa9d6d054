/*
 * Shows a modal where a carpool member answers a pending passenger's request. The carpool and the
 * requesting user come from intent extras. The title is taken from the user's name, and the
 * subtitle depends on whether the user is a pending single-trip passenger. Both objects are then
 * handed to CarpoolAnswerRequestFragment, which is placed in container_frame.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.CarpoolAnswerRequestFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolUser
import de.torralix.fleetbutler_sdk.models.EnumCarpoolUserRole

class CarpoolAnswerRequestActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Either extra can be null, and both are passed to the fragment without a check.
        val carpool = intent.getParcelableExtra<Carpool?>(ARGUMENT_CARPOOL)
        val carpoolUser = intent.getParcelableExtra<CarpoolUser?>(ARGUMENT_CARPOOL_USER)

        // The title falls back to an empty string when no user was passed.
        val modalTitle = carpoolUser?.name ?: ""
        setModalTitle(modalTitle)
        // Any role other than PENDING_SINGLE_TRIP, including a missing user, gets the general
        // pending-passenger text.
        val modalSubtitle = if (carpoolUser?.userRole == EnumCarpoolUserRole.PENDING_SINGLE_TRIP) {
            getString(R.string.carpool_details_pending_onetime_trip_passenger_info_label)
        } else {
            getString(R.string.carpool_details_pending_passenger_info_label)
        }
        setModalSubtitle(modalSubtitle, true)

        val fragment = CarpoolAnswerRequestFragment.newInstance(carpool, carpoolUser)
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container_frame, fragment)
                .commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "carpool_answer_request")
    }

    companion object {
        const val ARGUMENT_CARPOOL = "ARGUMENT_CARPOOL"
        const val ARGUMENT_CARPOOL_USER = "ARGUMENT_CARPOOL_USER"
    }
}
