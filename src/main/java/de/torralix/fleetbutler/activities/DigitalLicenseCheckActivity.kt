/*
 * Reuses the generic instructions screen to host DigitalLicenseCheckFragment. It hides that
 * screen's separator and alright button and replaces its title. The consent flag, consent text and
 * selected team are read from the intent and passed straight to the fragment.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.DigitalLicenseCheckFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Team

class DigitalLicenseCheckActivity : GenericInstructionsActivity() {
    companion object {
        const val ARGUMENT_IS_CONSENT_NEEDED = "ARGUMENT_IS_CONSENT_NEEDED"
        const val ARGUMENT_CONSENT_TEXT = "ARGUMENT_CONSENT_TEXT"
        const val ARGUMENT_SELECTED_TEAM = "ARGUMENT_SELECTED_TEAM"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setDarkStatusBar()
        findViewById<View>(R.id.separator).visibility = View.GONE
        findViewById<View>(R.id.alright).visibility = View.GONE
        (findViewById<View>(R.id.title) as TextView).text = getString(R.string.digital_license_validation_title)

        val isConsentNeeded = intent.getBooleanExtra(ARGUMENT_IS_CONSENT_NEEDED, false)
        // An absent consent text becomes an empty string, so the fragment always receives a
        // non-null value.
        val consentText = intent.getStringExtra(ARGUMENT_CONSENT_TEXT) ?: ""
        val selectedTeam = intent.getParcelableExtra(ARGUMENT_SELECTED_TEAM) as Team?

        supportFragmentManager.beginTransaction().replace(R.id.content, DigitalLicenseCheckFragment.newInstance(isConsentNeeded, consentText, selectedTeam)).commit()

        // Screen tracking is done directly in onCreate here, once for each time the activity is
        // created.
        AnalyticsHelper.trackCustomScreen(this, "digital_license_validation")
    }
}
