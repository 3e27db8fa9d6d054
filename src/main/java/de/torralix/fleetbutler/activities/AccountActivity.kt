/*
 * Hosts an AccountFragment in the layout's frame and passes it whether the launching intent asked
 * for the license number entry to be opened; the flag is false when the extra is absent. Up
 * navigation closes the screen and returns false.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle

import dagger.hilt.android.AndroidEntryPoint

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.fragments.AccountFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LicenseCheckHelper

@AndroidEntryPoint
class AccountActivity : Hilt_AccountActivity() {

    companion object {
        const val ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY =
            "ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account)
        setupToolbarWithHome()

        val openLicenseNumberEntry = intent.getBooleanExtra(
            ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY,
            false
        )

        // Runs on every onCreate, including recreation, so a fragment the system restored is
        // replaced by a fresh one built from the intent flag.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.frame,
                AccountFragment.newInstance(openLicenseNumberEntry)
            )
            .commit()
    }

    fun showLicenseVerificationInfo() {
        LicenseCheckHelper.checkLatestState(this)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "account")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
