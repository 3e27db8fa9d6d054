/*
 * Lets the user edit their legal name in a rounded modal and returns the edited user to the
 * caller. The User arrives as a Parcelable extra under ARGUMENT_USER and is handed to
 * LegalNameEntryFragment. The save button puts fragment.getUpdatedUser() back under the same key
 * with RESULT_OK before closing.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.LegalNameEntryFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.User

class LegalNameEntryActivity : RoundEdgeModalActivity() {
    companion object {
        const val ARGUMENT_USER = "ARGUMENT_USER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModalTitle(getString(R.string.personal_info_legal_name_label))
        // Null when the extra is absent; it is passed to the fragment as is.
        val user = intent.getParcelableExtra<User>(ARGUMENT_USER)

        val fragment = LegalNameEntryFragment.newInstance(user)

        // Runs on every onCreate, so each creation installs a fresh fragment built from the
        // intent's user.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_frame, fragment)
            .commit()

        // The click handler reads the fragment captured above, so it returns that instance's
        // edits.
        setSecondaryButton(getString(R.string.common_save)) {
            val intent = Intent()
            intent.putExtra(ARGUMENT_USER, fragment.getUpdatedUser())
            setResult(RESULT_OK, intent)
            finishActivity()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "legal_name_entry")
    }
}
