/*
 * Presents the nearby-devices (Bluetooth) permission request inside a rounded modal by hosting one
 * configured `IntroPermissionFragment`. The fragment reports the outcome through
 * `setResultAndFinish`, which passes it back to the caller.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.IntroPermissionFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * This activity shows the permission screen for the nearby devices (Bluetooth) permission
 */
class BluetoothPermissionActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setAccentColorMode()

        val introPermissionFragment = IntroPermissionFragment.newInstance(
            R.color.colorAccent,
            R.color.colorTextDark,
            R.drawable.ic_nearby_devices,
            getString(R.string.intro_screen_nearby_devices_permission_title_label),
            getString(R.string.intro_screen_nearby_devices_grant_permission_info_text),
            IntroPermissionFragment.EnumPermissionType.BLUETOOTH
        )
        // `replace` leaves exactly one fragment in `container_frame`.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_frame, introPermissionFragment)
            .commit()
    }

    public override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "bluetooth_permission")
    }

    /**
     * Set result and finish activity
     */
    fun setResultAndFinish(permissionResult: Int) {
        // The permission outcome is passed through unchanged as the activity result code, for
        // example `Activity.RESULT_OK`.
        setResult(permissionResult)
        finish()

        // Runs after `finish()` so the modal leaves with its exit animation.
        overridePendingTransitionExit()
    }

}
