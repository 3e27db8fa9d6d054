package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiPenalty

/**
 * Receives the team's penalties for PricingDetailsActivity and shows them, completed and ordered
 * by getImprovedFees, in the fees list. Failures get GraphitiBasicCallback's error handling; the
 * progress indicator is dismissed either way.
 */
class LoadFeesCallback(private val activity: PricingDetailsActivity) :
    GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiPenalty>>(activity) {

    override fun success(data: GraphitiGenericArrayResponse<GraphitiPenalty>?) {
        if (activity.isFinishing) {
            return
        }
        activity.setupFeesRecyclerView(activity.getImprovedFees(activity, data?.data))
    }

    override fun finished() {
        activity.dismissGlobalProgress()
    }
}
