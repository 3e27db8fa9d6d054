package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.models.EmptyHash

/**
 * Reloads the list of PayInSourcesActivity once a pay-in source is deleted. Failures get
 * BasicCallback's error handling.
 */
class DeletePayInSourceCallback(private val activity: PayInSourcesActivity) : BasicCallback<EmptyHash>(activity) {

    override fun success(data: EmptyHash?) {
        super.success(data)
        if (activity.isFinishing) {
            return
        }
        activity.mPayInSourcesAdapter?.reload(activity, false)
    }
}
