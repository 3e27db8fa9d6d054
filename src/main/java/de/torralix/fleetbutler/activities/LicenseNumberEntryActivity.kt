/*
 * Lets the user edit their license number in a rounded modal and returns the edited user to the
 * caller. The User comes in as a Parcelable extra under ARGUMENT_USER and is handed to
 * LicenseNumberEntryFragment. Saving sends fragment.getUpdatedUser() back under the same key with
 * RESULT_OK, then closes.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.LicenseNumberEntryFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.User

class LicenseNumberEntryActivity : RoundEdgeModalActivity() {
    companion object {
        const val ARGUMENT_USER = "ARGUMENT_USER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModalTitle(getString(R.string.account_license_number_label))
        // Null when the extra is absent; it is forwarded to the fragment unchecked.
        val user = intent.getParcelableExtra<User>(ARGUMENT_USER)

        val fragment = LicenseNumberEntryFragment.newInstance(user)

        // Runs on each onCreate, so every creation places a new fragment built from the intent's
        // user.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_frame, fragment)
            .commit()

        // The handler uses the fragment captured above, so the result carries that instance's
        // edits.
        setSecondaryButton(getString(R.string.common_save)) {
            val intent = Intent()
            intent.putExtra(ARGUMENT_USER, fragment.getUpdatedUser())
            setResult(RESULT_OK, intent)
            finishActivity()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "license_number_entry")
    }
}
