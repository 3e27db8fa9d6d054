/*
 * Hosts the location slide that IntroActivity also uses, here on its own inside a round-edged
 * modal in accent colours. setResultAndFinish is its way out: it passes a permission outcome back
 * to the caller as the activity result.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.IntroPermissionFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * This activity shows the permission screen for the location permission
 */
class LocationPermissionActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setAccentColorMode()

        val introPermissionFragment = IntroPermissionFragment.newInstance(
            R.color.colorAccent,
            R.color.colorTextDark,
            R.drawable.ic_location_24dp,
            getString(R.string.intro_screen_location_permission_title_label),
            getString(R.string.intro_screen_location_grant_permission_info_text),
            IntroPermissionFragment.EnumPermissionType.LOCATION
        )
        // After a recreation this commit replaces the restored fragment with a fresh instance.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_frame, introPermissionFragment)
            .commit()
    }

    public override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_LOCATION_PERMISSION)
    }

    /**
     * Set result and finish activity
     */
    fun setResultAndFinish(permissionResult: Int) {
        // The result is set before finishing so the caller receives it. The exit animation is set
        // after finish so it applies to this closing.
        setResult(permissionResult)
        finish()
        overridePendingTransitionExit()
    }
}
