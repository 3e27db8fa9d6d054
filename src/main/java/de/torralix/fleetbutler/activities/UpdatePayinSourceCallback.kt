package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.models.PayinSource

/**
 * Receives the updated pay-in source for PayInSourcesActivity and reloads the list, so that the
 * new default (and the one it replaced) show their new state. Failures get BasicCallback's error
 * handling.
 */
class UpdatePayinSourceCallback(private val activity: PayInSourcesActivity) : BasicCallback<PayinSource>(activity) {

    override fun success(data: PayinSource?) {
        super.success(data)
        if (activity.isFinishing) {
            return
        }
        activity.mPayInSourcesAdapter?.reload(activity, false)
    }
}
