package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.models.NewPayinSourceResponse

/**
 * Receives the start of a new pay-in source for PayInSourcesActivity: the user completes it on the
 * web page the response names, opened like the payment configuration, and the list reloads when
 * the user comes back. Failures get BasicCallback's error handling; the progress indicator is
 * dismissed either way.
 */
class AddNewPayinSourceCallback(private val activity: PayInSourcesActivity) : BasicCallback<NewPayinSourceResponse>(activity) {

    override fun success(data: NewPayinSourceResponse?) {
        super.success(data)
        if (activity.isFinishing || data == null) {
            return
        }
        activity.mShouldReloadOnResume = true
        WebRoutesHelper.openUrlInChromeTab(activity, data.href, true, true)
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}
