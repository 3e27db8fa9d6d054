/*
 * Shows AddressEntryFragment in the modal container for the user passed in. On Save it returns
 * RESULT_OK with the fragment's updated user under the same ARGUMENT_USER key it was given.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.AddressEntryFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.User

class AddressEntryActivity : RoundEdgeModalActivity() {

    companion object {
        const val ARGUMENT_USER = "ARGUMENT_USER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModalTitle(getString(R.string.personal_info_address_label))

        val user = intent.getParcelableExtra<User>(ARGUMENT_USER)

        val fragment = AddressEntryFragment.newInstance(user)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_frame, fragment)
            .commit()

        // The captured fragment is the instance added just above, and its updated user is read
        // only at the moment Save is tapped.
        setSecondaryButton(getString(R.string.common_save)) {
            val intent = Intent()
            intent.putExtra(ARGUMENT_USER, fragment.getUpdatedUser())
            setResult(RESULT_OK, intent)
            finishActivity()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "address_entry")
    }
}
