/*
 * Shows a round-edged modal asking for notification permission by hosting IntroPermissionFragment.
 * The fragment is configured with the accent and dark text colours, a notifications icon, the
 * notification title and info text, and the NOTIFICATION permission type. setResultAndFinish
 * returns a result code to the caller and closes the modal.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.IntroPermissionFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

class NotificationPermissionActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Accent colour mode is switched on before the fragment is added.
        setAccentColorMode()
        val fragment = IntroPermissionFragment.newInstance(
            R.color.colorAccent,
            R.color.colorTextDark,
            R.drawable.ic_outline_notifications_white_24,
            getString(R.string.intro_screen_notifications_title_label),
            getString(R.string.intro_screen_notifications_info_text),
            IntroPermissionFragment.EnumPermissionType.NOTIFICATION
        )
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, fragment).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "notification_permission")
    }

    /**
     * permissionResult becomes the activity's result code with no data Intent, and the exit
     * transition runs right after finish.
     */
    fun setResultAndFinish(permissionResult: Int) {
        setResult(permissionResult)
        finish()
        overridePendingTransitionExit()
    }
}
