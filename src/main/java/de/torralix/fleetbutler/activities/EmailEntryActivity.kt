/*
 * Hosts an email entry fragment in a modal for the user passed in the intent. On save, the
 * activity returns the fragment's updated user as RESULT_OK, under the same extra key it reads
 * from, and then finishes.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.EmailEntryFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.User

class EmailEntryActivity : RoundEdgeModalActivity() {
    companion object {
        const val ARGUMENT_USER = "ARGUMENT_USER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModalTitle(getString(R.string.account_email_label))

        val user = intent.getParcelableExtra<User>(ARGUMENT_USER)

        // Kept in a local val so the save handler reads the updated user from this same fragment
        // instance.
        val emailEntryFragment = EmailEntryFragment.newInstance(user)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_frame, emailEntryFragment)
            .commit()

        setSecondaryButton(getString(R.string.common_save)) {
            setResult(RESULT_OK, Intent().putExtra(ARGUMENT_USER, emailEntryFragment.updatedUser))
            finishActivity()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "email_address_entry")
    }
}
